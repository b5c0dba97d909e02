package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gardafen.members.sdk.views.ChatBubbleView;
import com.gardafen.members.sdk.views.MessageComposerView;
import com.gardafen.members.sdk.views.MicButtonView;
import com.quadaza.globalityhealth.AppMainActivity;
import com.quadaza.globalityhealth.MembersServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.rendavan.RendaVanChatScreen;
import app.screens2.BaseScreen;
import app.ui.ScreenParser;

/** The chat screens ScreenFactory builds, opened from the login page by a server's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    static final String CHAT = "{\"name\":\"Chat\",\"title\":\"Assistant\",\"osController\":{\"iOS\":\"ChatViewController\"},"
            + "\"action\":{\"type\":\"url\",\"value\":\"chat/reply\"}}";
    static final String DIALOG = "\"closeDialog\":{\"title\":\"End the chat?\",\"message\":\"The agent leaves\",\"buttonOk\":\"End\",\"buttonCancel\":\"Stay\"}";
    static final String ASSISTANT = "{\"name\":\"Assistant\",\"osController\":{\"iOS\":\"HealthAssistantViewController\"},"
            + "\"data\":{\"rendaVanStatus\":\"is_waiting\"," + DIALOG + "}}";
    static final String ROOM = "{\"name\":\"Room\",\"osController\":{\"iOS\":\"MessageRoomViewController\"},"
            + "\"data\":{\"send_message_action\":{\"type\":\"url\",\"value\":\"rooms/send\"}}}";
    static final String QUICKBLOX = "{\"name\":\"Room\",\"osController\":{\"iOS\":\"QuickBloxViewController\"},\"data\":{\"chat_closed\":true}}";

    private MembersServer server;

    @After
    public void stop() {
        server.close();
    }

    /** Opens the screen as a server's answer to a url action of the login page opens it. */
    private BaseScreen open(String definition) throws Exception {
        server = new MembersServer();
        AppMainActivity activity = server.start();
        BaseScreen login = activity.getCurrentScreen();
        server.answers.put("chat/open", body -> "{\"screens\":[" + definition + "]}");
        login.performAction(ScreenParser.parseAction(new JSONObject("{\"type\":\"url\",\"value\":\"chat/open\"}")), null);
        MembersServer.idleUntil(() -> activity.getCurrentScreen() != login);
        return activity.getCurrentScreen();
    }

    private static List<ChatBubbleView> bubbles(BaseScreen screen) {
        List<ChatBubbleView> found = new ArrayList<>();
        for (int i = 0; i < screen.container.getChildCount(); i++) {
            if (screen.container.getChildAt(i) instanceof ChatBubbleView) found.add((ChatBubbleView) screen.container.getChildAt(i));
        }
        return found;
    }

    private static MessageComposerView composer(BaseScreen screen) {
        for (int i = 0; i < screen.container.getChildCount(); i++) {
            if (screen.container.getChildAt(i) instanceof MessageComposerView) return (MessageComposerView) screen.container.getChildAt(i);
        }
        throw new AssertionError("no chat prompt");
    }

    private static void tap(View view) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void chatScreenSendsThePromptAndTheAnswerFillsItsPlaceholder() throws Exception {
        ChatScreen chat = (ChatScreen) open(CHAT);
        server.answers.put("chat/reply", body -> {
            String id = body.replaceAll(".*\"response_field_id\":\"([^\"]*)\".*", "$1");
            return "{\"fields\":[{\"type\":\"chatBubble\",\"title\":\"How can I help?\",\"data\":{\"response_field_id\":\"" + id + "\"}}]}";
        });
        MessageComposerView prompt = composer(chat);
        prompt.getEditText().setText("hello");
        tap(prompt.getChildAt(2));
        assertTrue(prompt.getChildAt(2) instanceof MicButtonView);
        assertEquals("", prompt.getEditText().getText().toString());
        List<ChatBubbleView> shown = bubbles(chat);
        assertEquals(2, shown.size());
        assertEquals("hello", shown.get(0).getField().text);
        assertTrue(shown.get(1).isPlaceholder());

        chat.performAction(chat.screen.action, null);
        MembersServer.idleUntil(() -> !bubbles(chat).get(1).isPlaceholder());
        String sent = server.request("chat/reply");
        assertTrue(sent, sent.contains("\"message\":\"hello\""));
        assertEquals(2, bubbles(chat).size());
        assertEquals("How can I help?", bubbles(chat).get(1).getField().title);
    }

    @Test
    public void messageRoomSendsToItsRoomAndShowsTheAnswer() throws Exception {
        MessageRoomScreen room = (MessageRoomScreen) open(ROOM);
        server.answers.put("rooms/send", body -> "{\"message_room_id\":12,\"fields\":[{\"type\":\"chatBubble\",\"title\":\"Seen\"}]}");
        MessageComposerView prompt = composer(room);
        prompt.getEditText().setText("first");
        tap(prompt.getChildAt(2));
        MembersServer.idleUntil(() -> !bubbles(room).isEmpty());
        assertEquals("Seen", bubbles(room).get(0).getField().title);
        assertEquals(Integer.valueOf(12), room.getMessageRoomId());

        prompt.getEditText().setText("second");
        tap(prompt.getChildAt(2));
        MembersServer.idleUntil(() -> server.requests.size() > 0 && server.requests.get(server.requests.size() - 1).contains("second"));
        String last = server.requests.get(server.requests.size() - 1);
        assertTrue(last, last.contains("\"message_room_id\":12") && last.startsWith("POST /rooms/send"));
    }

    @Test
    public void healthAssistantAsksBeforeLeavingALiveAgentAndFollowsItsStatus() throws Exception {
        RendaVanChatScreen assistant = (RendaVanChatScreen) open(ASSISTANT);
        AtomicBoolean left = new AtomicBoolean();
        assistant.handleBack(() -> left.set(true));
        assertFalse(left.get());
        assertTrue(MembersServer.dialogText().contains("End the chat?|The agent leaves|End|"));
        MembersServer.clickInDialog("End");
        assertTrue(left.get());

        View attach = composer(assistant).getChildAt(0);
        assertEquals(View.GONE, attach.getVisibility());
        assistant.addMessage(ScreenParser.parseField(new JSONObject("{\"type\":\"chatBubble\",\"title\":\"Agent here\","
                + "\"data\":{\"rendaVanStatus\":\"is_active\"," + DIALOG + "}}"), null, false, null, null), -1);
        assertEquals(View.VISIBLE, attach.getVisibility());
        assistant.addMessage(ScreenParser.parseField(new JSONObject("{\"type\":\"chatBubble\",\"title\":\"Bye\","
                + "\"data\":{\"chatSessionIsClosed\":true}}"), null, false, null, null), -1);
        assertEquals(View.GONE, composer(assistant).getVisibility());
    }

    @Test
    public void quickbloxRoomIsClosedWhenItsScreenSaysSo() throws Exception {
        BaseScreen room = open(QUICKBLOX);
        assertTrue(room instanceof QuickbloxChatScreen);
        assertFalse(QuickbloxChatScreen.isOpen(room.screen));
        assertTrue(QuickbloxChatScreen.isOpen(ScreenParser.parseScreen(new JSONObject(CHAT), null, 1)));
    }
}
