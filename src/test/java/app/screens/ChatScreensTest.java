/*
 * Drives the chat screens that home's chat button reaches, through a signed-in RunningApp. Each
 * test opens the chat list with inChat, then types and sends through the screen's
 * MessageComposerView using composer and send. It then polls the joined texts of the screen's
 * container with shows until the answer appears. The chat, care-team, message-room and assistant
 * screens are each covered, checking both the views shown and the requests the server recorded.
 * Every test closes its RunningApp through try-with-resources, so nothing carries over between
 * tests.
 */
package app.screens;

import static com.quadaza.globalityhealth.RunningApp.await;
import static com.quadaza.globalityhealth.RunningApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ChatBubbleView;
import com.gardafen.members.sdk.views.ChatTextView;
import com.gardafen.members.sdk.views.OptionView;
import com.gardafen.members.sdk.views.PersonThumbnailView;
import com.gardafen.members.sdk.views.UnreadMessageView;
import com.gardafen.members.sdk.views.chat.CenteredChatLabelView;
import com.gardafen.members.sdk.views.MessageComposerView;
import com.gardafen.members.sdk.views.MicButtonView;
import com.quadaza.globalityhealth.RunningApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.rendavan.RendaVanChatScreen;
import app.screens2.BaseScreen;

/** The chat screens as a member reaches them from home's chat button, against the members and PubNub stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Scans only the direct children of the screen's container and returns the first
     * MessageComposerView. A composer nested deeper is not found, and having none at all fails the
     * test with an AssertionError.
     */
    private static MessageComposerView composer(BaseScreen screen) {
        for (int i = 0; i < screen.container.getChildCount(); i++) {
            if (screen.container.getChildAt(i) instanceof MessageComposerView) return (MessageComposerView) screen.container.getChildAt(i);
        }
        throw new AssertionError("no chat prompt");
    }

    /** Types into the screen's chat prompt and taps send. */
    private static void send(BaseScreen screen, String text) throws InterruptedException {
        composer(screen).getEditText().setText(text);
        // Child 2 of the composer is the send control here. After a send that slot holds a
        // MicButtonView, as the first test checks, so this index is tied to the composer's current
        // layout.
        composer(screen).getChildAt(2).performClick();
        // The condition never holds, so the call serves only as a pause that gives the reply time
        // to arrive, and its result is ignored.
        await(() -> false);
    }

    /**
     * Polls until the container's joined texts contain the string. It returns false rather than
     * failing when the text never appears, so callers wrap it in assertTrue.
     */
    private static boolean shows(BaseScreen screen, String text) throws InterruptedException {
        return await(() -> texts(screen.container).contains(text));
    }

    /**
     * Signs in and taps home's chat button, failing at once unless a ChatScreen ends up on top.
     * The caller owns the returned app and must close it.
     */
    private static RunningApp inChat() throws Exception {
        RunningApp app = RunningApp.signedIn();
        app.tap("chatButton");
        assertTrue(app.top() instanceof ChatScreen);
        return app;
    }

    @Test
    public void theChatPromptSendsAndTheAnswerFillsItsPlaceholder() throws Exception {
        try (RunningApp app = inChat()) {
            ChatScreen chat = (ChatScreen) app.top();
            composer(chat).getEditText().setText("hello");
            composer(chat).getChildAt(2).performClick();
            // Once the text is sent and the field cleared, the control at index 2 gives way to a
            // MicButtonView.
            assertTrue(composer(chat).getChildAt(2) instanceof MicButtonView);
            assertEquals("", composer(chat).getEditText().getText().toString());
            // The member's own message shows at once, with no wait. Texts are joined with bars, so
            // the trailing bar matches a text that ends in hello.
            assertTrue(texts(chat.container).contains("hello|"));
            // The echoed answer counts the messages in this chat. After "hello" it is message 1;
            // the second send below quotes the earlier message and reports 2.
            assertTrue(shows(chat, "You said \u201chello\u201d. That is message 1 in this chat."));
            send(chat, "a fever");
            assertTrue(shows(chat, "You said \u201ca fever\u201d, after \u201chello\u201d. That is message 2"));
            // After both answers have arrived, no ChatBubbleView may still be a placeholder. This
            // shows that each answer took over the bubble that held its place.
            for (int i = 0; i < chat.container.getChildCount(); i++) {
                View child = chat.container.getChildAt(i);
                assertTrue(!(child instanceof ChatBubbleView) || !((ChatBubbleView) child).isPlaceholder());
            }
        }
    }

    @Test
    public void theCareTeamChatSendsInItsOwnChatAndAClosedOneDoesNotOpen() throws Exception {
        try (RunningApp app = inChat()) {
            // Loads the care-team screen by name and marks it closed through its screen data
            // before showing it as a modal.
            BaseScreen closed = Screen.loadScreenByName(app.activity, "QuickBlox");
            closed.screen.data.put(Screen.SCREEN_DATA_KEY, new JSONObject().put("chat_closed", true));
            app.activity.rootController.showModalScreen(closed, null);
            // A closed chat is refused with a toast and leaves the ChatScreen on top.
            assertEquals("This chat is closed", ShadowToast.getTextOfLatestToast());
            assertTrue(app.top() instanceof ChatScreen);

            app.tap("quickbloxButton");
            // The care-team chat opened by the button is read from the root controller's
            // modalScreen.
            BaseScreen chat = app.activity.rootController.modalScreen;
            assertTrue(chat instanceof QuickbloxChatScreen);
            send(chat, "my knee");
            // The count starts at 1 in this chat.
            assertTrue(shows(chat, "You said \u201cmy knee\u201d. That is message 1 in this chat."));
        }
    }

    @Test
    public void aMessageRoomSendsAndTheMessageArrivesOnTheRoomsChannel() throws Exception {
        try (RunningApp app = inChat()) {
            app.tap("messageRoomButton");
            MessageRoomScreen room = (MessageRoomScreen) app.top();
            send(room, "first question");
            assertTrue(shows(room, "first question"));
            // Order matters: the send route must be recorded before the room's messages route.
            assertTrue(app.server.requests.indexOf("POST /message_rooms/send") < app.server.requests.indexOf("POST /message_rooms/messages"));
            // Asking for a session with a null argument still posts the request. The loop below
            // then waits for each kind of view the room shows afterwards.
            room.requestSession(null);
            assertTrue(await(() -> app.server.requests.contains("POST /message_rooms/request_session")));
            // Each view kind is awaited on its own, with its class name as the failure message, so
            // a missing kind is named.
            for (Class<?> type : new Class[] {CenteredChatLabelView.class, ChatTextView.class, UnreadMessageView.class, PersonThumbnailView.class, OptionView.class}) {
                assertTrue(type.getSimpleName(), await(() -> RunningApp.find(room.container, (Class<? extends View>) type) != null));
            }
            // Tapping the option's first child sends the question again. Afterwards it shows three
            // times, and splitting the joined texts at it gives 4 pieces as long as some text
            // follows the last one.
            RunningApp.find(room.container, OptionView.class).getChildAt(0).performClick();
            assertTrue(await(() -> texts(room.container).split("first question").length == 4));
        }
    }

    @Test
    public void theHealthAssistantAnswersThenItsNurseTalksOnTheChannel() throws Exception {
        try (RunningApp app = inChat()) {
            app.tap("assistantButton");
            RendaVanChatScreen assistant = (RendaVanChatScreen) app.top();
            // Child 0 of the composer is kept so its visibility can be checked as the chat passes
            // from the assistant to the nurse.
            View attach = composer(assistant).getChildAt(0);
            send(assistant, "headache");
            assertTrue(shows(assistant, "I noted \u201cheadache\u201d"));
            // While the assistant is answering, that control stays hidden.
            assertEquals(View.GONE, attach.getVisibility());

            app.tap("agentButton");
            assertTrue(shows(assistant, "A nurse joined the chat."));
            // Once a nurse has joined, the same control is shown, and the member's messages go
            // through the room's messages route.
            assertEquals(View.VISIBLE, attach.getVisibility());
            send(assistant, "still hurts");
            assertTrue(shows(assistant, "still hurts"));
            assertTrue(app.server.requests.contains("POST /message_rooms/messages"));

            boolean[] left = {false};
            // Going back while a nurse is in the chat first asks for confirmation in a dialog.
            assistant.handleBack(() -> left[0] = true);
            assertTrue(RunningApp.dialogText().contains("End the chat?|The nurse leaves the chat.|"));
        }
    }
}
