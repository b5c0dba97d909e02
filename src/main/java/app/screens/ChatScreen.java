/*
 * Runs a chat conversation on top of a prompt screen. Each sent message appears as a right-aligned
 * bubble, and a placeholder bubble is added whose random id travels in the request. A server reply
 * that echoes that id and has the same field type fills the placeholder; other reply fields are
 * appended as new bubbles. Reply fields may carry a live-chat context: while it marks a live chat,
 * back and close ask for confirmation, stopping the screen sends an exit action, and replies
 * arriving in the background raise a notification. Optional text-to-speech starts only after a
 * data-check activity result and the engine's init callback.
 */
package app.screens;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.ChatBubbleView;
import com.gardafen.members.sdk.views.OptionView;
import com.gardafen.members.sdk.views.Padding;
import com.gardafen.members.sdk.views.TDImageButton;

import app.screens2.ChatPromptScreen;
import app.ui.ScreenParser;
import app.ui.SdkUtils;
import app.ui.Logger2;
import res.DimenIds;
import res.DrawableIds;
import app.navigation.ScreenArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class ChatScreen extends ChatPromptScreen {

    private TextToSpeech tts;
    private boolean ttsEnabled;
    /**
     * Status from the engine's init callback; stopTts sets -2, which is not SUCCESS, so speak
     * stays silent until a new engine reports success.
     */
    private int ttsStatus;
    /**
     * Created by addTtsButton during onScreenSet; initTts and stopTts use it, so they depend on
     * onScreenSet having run.
     */
    private TDImageButton ttsButton;
    /**
     * The placeholder bubble awaiting a reply; cleared when a reply fills it, on an API error, or
     * when a non-matching reply field arrives.
     */
    private Field responseField;
    /**
     * Sent as response_field_id with the request; onUrlResponse compares it with the id echoed in
     * reply fields and nulls it after one match.
     */
    private UUID responseFieldId;
    /**
     * Default placeholder colours; onScreenSet replaces them with any string values from the
     * screen data.
     */
    private String placeholderColor = "0xFFCCCCCC";
    private String placeholderBackground = "0xFFFFFFFF";
    /**
     * Set once the first bubble is found in onScreenShown, so later shows neither re-animate nor
     * re-collect bubbles; it stays false while no bubble exists.
     */
    private boolean listenersAttached;
    private Integer sequence = null;
    /**
     * Latest live_chat_context from a reply; reset at the start of each reply with fields, and
     * sent back with each message and with the exit action.
     */
    private JSONObject liveChatContext;
    /**
     * Copies is_live_chat from the latest reply that has fields; gates the exit dialog and the
     * exit action.
     */
    private boolean liveChatActive;
    /**
     * scheduleStaleCheck clears every callback on this handler, so at most one stale check is
     * pending.
     */
    private Handler handler = new Handler();
    /**
     * Bubbles whose titles speakPendingFields reads once the engine is ready; cleared when a reply
     * brings a chatBubble field.
     */
    private ArrayList valdaLor = new ArrayList();
    /**
     * Last "context" object found in field data; sent as "context" with every message.
     */
    private JSONObject chatContext;
    private String pendingText = "";
    boolean autoPlay = false;

    // TTS init callback
    private void onTtsInit(int status) {
        // Stored before speaking so speak's status check sees it; the collected bubbles are spoken
        // once the engine is ready.
        ttsStatus = status;
        speakPendingFields();
    }

    private void initTts() {
        // The icon and ttsEnabled switch on at once, so replies that arrive during init call
        // speak, which stays silent until the status is SUCCESS.
        ttsButton.setImageResource(DrawableIds.ttsOn);
        ChatScreen self = this;
        tts = new TextToSpeech(activity, i -> self.onTtsInit(i));
        tts.setLanguage(Locale.US);
        ttsEnabled = true;
    }

    // toggles the soft keyboard via InputMethodManager
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
        // Toggling means a keyboard already shown would be hidden; onScreenShown runs this once,
        // after the first bubble's animation.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // toggles TTS on/off when the icon is tapped
    private void onTtsButtonClick(View view) {
        activity.busy = true;
        if (ttsEnabled) {
            stopTts();
        } else {
            startTts();
        }
        activity.busy = false;
    }

    private void onMicEnabled() {
        Object value = SdkUtils.getScreenDataValue(getScreen(), "auto_enable_tts_on_mic");
        // Only a Boolean true enables speech; a missing value or any other type is ignored.
        if (value instanceof Boolean && ((Boolean) value).booleanValue()) {
            startTts();
        }
    }

    // enables TTS when the given screen sets auto_enable_tts_on_mic
    private void enableTtsOnScreen(Screen screen) {
        // Reads the flag from the screen captured in onScreenSet rather than from getScreen().
        Object value = SdkUtils.getScreenDataValue(screen, "auto_enable_tts_on_mic");
        if (value instanceof Boolean && ((Boolean) value).booleanValue()) {
            startTts();
        }
    }

    @Override
    public void onCloseRequested(Runnable exitTask) {
        // Confirmation is only needed during a live chat; otherwise the exit proceeds at once.
        if (liveChatActive) {
            showExitConfirmation(exitTask);
        } else {
            exitTask.run();
        }
    }

    @Override
    protected void onAction(Action action) {
        int seconds = SdkUtils.parseIntOrDefault(action.value);
        // A parsed value of -1 ends handling without scheduling anything.
        if (seconds == -1) return;
        // With no placeholder on screen, one is added (putting a new response id in the request)
        // and animated in, so the stale check has something to remove.
        if (findActiveField() == null) {
            addResponseField();
            resetActiveField();
        }
        // For example, a value of "5" removes every placeholder bubble 5000 ms later.
        scheduleStaleCheck(seconds);
    }

    // called when the user confirms exit in the dialog
    private void onExitConfirmed(Runnable exitTask, Field field) {
        activity.dismissDialog(true);
        exitTask.run();
    }

    private void resetActiveField() {
        // A null callback means nothing runs after the prompt bubble's animation.
        if (getPromptField() != null) {
            ((ChatBubbleView) getPromptField().view).animateIn(null);
        }
        scrollChatToEnd();
    }

    private void removeResponseField() {
        // A view no longer attached is not removed, and both the field and its id are kept.
        if (responseField != null && container.indexOfChild(responseField.view) != -1) {
            container.removeView(responseField.view);
            responseField = null;
            responseFieldId = null;
        }
    }

    // adds the TTS toggle button to the header
    private void addTtsButton() {
        ttsButton = new TDImageButton(activity);
        ttsButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Starts with the off icon because ttsEnabled starts false.
        ttsButton.setImageResource(DrawableIds.ttsOff);
        header.getContentLayout().addView(ttsButton);
        int pad = activity.getDimen(DimenIds.headerPadding);
        ttsButton.setPadding(pad, 0, 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            -2, -1);
        ttsButton.setLayoutParams(params);
        ChatScreen self = this;
        ttsButton.setOnClickListener(v -> self.onTtsButtonClick(v));
    }

    // builds and shows a yes/no dialog before exiting a live chat
    private void showExitConfirmation(Runnable exitTask) {
        Object title = SdkUtils.getScreenDataValue(screen, "exit_confirmation_title");
        String titleStr = (title instanceof String) ? (String) title : null;
        Object message = SdkUtils.getScreenDataValue(screen, "exit_confirmation_message");
        String messageStr = (message instanceof String) ? (String) message : null;
        Object okText = SdkUtils.getScreenDataValue(screen, "exit_confirmation_button_ok");
        String okStr = (okText instanceof String) ? (String) okText : null;
        Object cancelText = SdkUtils.getScreenDataValue(screen, "exit_confirmation_button_cancel");
        String cancelStr = (cancelText instanceof String) ? (String) cancelText : null;
        // All four texts must be strings; if any one is absent, the exit runs without a dialog.
        if (titleStr == null || messageStr == null || okStr == null || cancelStr == null) {
            exitTask.run();
            return;
        }
        Object okColor = SdkUtils.getScreenDataValue(screen, "exit_confirmation_button_ok_button_color");
        // The OK button colour falls back to "blue".
        String colorStr = (okColor instanceof String) ? (String) okColor : "blue";
        ArrayList options = new ArrayList();
        Field okField = new Field();
        okField.title = okStr;
        okField.color = colorStr;
        ChatScreen self = this;
        // Only the OK option carries a listener; the cancel text goes to showDialog as its cancel
        // label.
        okField.clickActionListener = f -> self.onExitConfirmed(exitTask, f);
        options.add(okField);
        activity.showDialog(titleStr, null, messageStr, cancelStr, options, false, null);
    }

    // speaks the title of every collected field view
    private void speakPendingFields() {
        // Only bubbles collected so far are read; bubbles from later replies are spoken one by one
        // in onUrlResponse.
        ArrayList views = valdaLor;
        int count = views.size();
        for (int i = 0; i < count; i++) {
            ChatBubbleView view = (ChatBubbleView) views.get(i);
            speak(view.getFieldTitle());
        }
    }

    private void speak(String text) {
        // Text given before the engine is ready is dropped, not kept for later.
        if (ttsStatus != TextToSpeech.SUCCESS) return;
        // QUEUE_ADD appends to the speech queue instead of interrupting, so several titles play in
        // order.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    // shows a right-aligned chat bubble for what the user sent
    private void addOptionField(String text) {
        Field field = new Field();
        field.type = ChatBubbleView.CHAT_BUBBLE_TYPE;
        // The right-aligned option style marks the bubble as the user's own text; index -1 appends
        // it at the end of the container.
        field.params.add("TDFieldOptionRight");
        field.text = text;
        field.textColor = "white";
        insertField(container, -1, field);
        View view = field.view;
        if (view instanceof ChatBubbleView) {
            scheduleFocus((ChatBubbleView) view);
        }
    }

    // restyles the header's action button, adds a bottom divider and hides the bar
    private void configureHeader() {
        TDImageButton button = header.getActionButton();
        // The cast expects the header's action button to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.topMargin = 0;
        params.rightMargin = 0;
        params.height = -1;
        int pad = activity.getDimen(DimenIds.headerPadding);
        button.setPadding(0, 0, pad, 0);
        button.setImageResource(DrawableIds.headerButton);
        button.setButtonColor(0xFF969696);
        header.getContentLayout().addView(createDivider(activity));
        // The bar gets zero height as well as GONE visibility.
        header.getBar().getLayoutParams().height = 0;
        header.setBarVisibility(View.GONE);
        contentView.setPadding(0, 0, 0, 0);
    }

    // applies each field's padding to its OptionView
    private void applyFieldPadding(List fields) {
        for (Field field : (List<Field>) fields) {
            View view = field.view;
            if (view instanceof OptionView) {
                Padding padding = field.padding;
                // The left inset clears the bubble icon: two icon margins plus the icon size.
                int hPad = ChatBubbleView.getIconMargin() * 2 + ChatBubbleView.getIconSize();
                int marginH = ChatBubbleView.getMarginH();
                ((OptionView) view).setPaddingValues(
                    Math.round(padding.left * SdkCore.defaultFontSize) + hPad,
                    Math.round(padding.top * SdkCore.defaultFontSize) + field.topMargin,
                    Math.round(padding.right * SdkCore.defaultFontSize) + marginH,
                    Math.round(padding.bottom * SdkCore.defaultFontSize));
            }
        }
    }

    // asks the system TTS engine to verify data is available, then runs callback on success
    private void checkTtsData(Runnable callback) {
        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // busy and awaitingResult stay set until onCheckTtsResult clears them, and that method
        // checks the same request code used here.
        activity.busy = true;
        activity.awaitingResult = true;
        activity.startActivityForResult(intent, 0x4d0b3);
        ChatScreen self = this;
        activity.setActivityResultListener(
            (reqCode, resultCode, data) -> self.onCheckTtsResult(callback, reqCode, resultCode, data));
    }

    private void removeStaleFields() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ChatBubbleView) {
                ChatBubbleView view = (ChatBubbleView) child;
                if (view.isPlaceholder()) {
                    container.removeView(view);
                    // Stepping back after a removal re-checks the child that shifted into slot i;
                    // with placeholders at 3 and 4, both are removed.
                    i--;
                }
            }
        }
    }

    // shows a notification for a live chat message arriving while in the background
    private void showBackgroundNotification(String fallback) {
        try {
            Object title = SdkUtils.getScreenDataValue(screen, "background_message_notification_title");
            String titleStr = (title instanceof String) ? (String) title : null;
            // A non-null fallback overrides the screen's notification message; onUrlResponse
            // passes null, so the screen message is used.
            String bodyStr = fallback;
            if (bodyStr == null) {
                Object message = SdkUtils.getScreenDataValue(screen, "background_message_notification_message");
                bodyStr = (message instanceof String) ? (String) message : null;
            }
            // If the activity class cannot be found, the exception is caught and no notification
            // is shown.
            Class activityClass = Class.forName("com.quadaza.globalityhealth.AppMainActivity");
            Notification notification = SdkCore.config.buildNotification(titleStr, bodyStr,
                activity, activityClass, null, false, "NOTIFICATION_CHANNEL_ID_USER_SESSION");
            notification.flags = 16;
            NotificationManager manager = (NotificationManager) activity.getSystemService("notification");
            // A fixed id makes each new notification replace the previous one instead of stacking.
            manager.notify(2, notification);
        } catch (ClassNotFoundException e) {
        }
    }

    // checks whether the sent text matches the last option view
    private boolean tryAnswerOption(String text) {
        // Null or empty text never counts as an answer, so it goes on to be sent.
        if (text == null || text.isEmpty()) return false;
        // Only the last OptionView counts: the loop returns on the first one found from the end,
        // whether or not it contains the text.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof OptionView) {
                return ((OptionView) child).containsText(text);
            }
        }
        return false;
    }

    private void stopTts() {
        ttsButton.setImageResource(DrawableIds.ttsOff);
        if (tts != null) {
            // shutdown releases the engine; the null reference also makes silenceTts do nothing
            // until speech is started again.
            tts.shutdown();
        }
        tts = null;
        ttsStatus = -2;
        ttsEnabled = false;
    }

    // resets the bubble, then animates it in and scrolls on the main handler
    private void scheduleFocus(ChatBubbleView view) {
        // The bubble is reset now, while the animation and scroll are posted so they run after the
        // current main-thread work, once the new view is in the container.
        view.reset();
        ChatScreen self = this;
        activity.getMainHandler().post(() -> self.focusAndScroll(view));
    }

    private void startTts() {
        ChatScreen self = this;
        // The engine is created only if the voice-data check passes.
        checkTtsData(() -> self.initTts());
    }

    // walks children backwards to find the last placeholder ChatBubbleView
    private ChatBubbleView findActiveField() {
        // Searching from the end returns the newest placeholder.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child instanceof ChatBubbleView) {
                ChatBubbleView view = (ChatBubbleView) child;
                if (view.isPlaceholder()) return view;
            }
        }
        return null;
    }

    public static View createDivider(MainActivity2 activity) {
        View view = new View(activity);
        view.setBackgroundColor(0xFF979797);
        // The divider matches its parent's width and takes its height from a dimension;
        // configureHeader adds it to the header.
        int height = activity.getDimen(DimenIds.dividerHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            -1, height);
        params.addRule(12);
        view.setLayoutParams(params);
        return view;
    }

    // handles the TTS-data-check result; proceeds if data is present, otherwise opens installer
    private void onCheckTtsResult(Runnable callback, int reqCode, int resultCode, Intent data) {
        // A result for another request code clears both flags and skips the callback.
        if (reqCode != 0x4d0b3) {
            activity.busy = false;
            activity.awaitingResult = false;
            return;
        }
        // On PASS the callback builds the engine; otherwise the installer opens and speech stays
        // off, because ttsEnabled was never set.
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            callback.run();
        } else {
            Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            activity.startActivity(installIntent);
        }
        // Both flags are cleared in either branch.
        activity.busy = false;
        activity.awaitingResult = false;
    }

    // animates the bubble in and scrolls the chat scrollview to the very bottom
    private void focusAndScroll(ChatBubbleView view) {
        view.animateIn(null);
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onScreenShown(ScreenArgs screenArgs, HashMap map) {
        super.onScreenShown(screenArgs, map);
        if (!listenersAttached) {
            ChatScreen self = this;
            // Only the first bubble gets the callback, because onComplete is nulled after use, so
            // the keyboard toggles once.
            Runnable onComplete = () -> self.showKeyboard();
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof ChatBubbleView) {
                    ChatBubbleView view = (ChatBubbleView) child;
                    Object ctx = SdkUtils.getFieldDataValue(view.getField(), "context");
                    if (ctx instanceof JSONObject) {
                        // When several bubbles carry a context, the last one wins.
                        chatContext = (JSONObject) ctx;
                    }
                    // Collected so that turning speech on later reads the existing bubbles.
                    valdaLor.add(view);
                    view.animateIn(onComplete);
                    listenersAttached = true;
                    onComplete = null;
                }
            }
        }
        chatPrompt.requestFocusFromTouch();
        chatPrompt.requestFocus();
        // -1 is 0xFFFFFFFF as an ARGB colour int.
        header.getContentLayout().setBackgroundColor(-1);
        contentView.setBackgroundColor(-1);
    }

    public void setPendingText(String text) {
        pendingText = text;
    }

    @Override
    public void onScreenStopped() {
        super.onScreenStopped();
        // The exit action is sent only during a live chat, and only when the screen defines it and
        // a live context exists to send with it.
        if (liveChatActive) {
            Object exitAction = SdkUtils.getScreenDataValue(screen, "exit_action");
            if (exitAction instanceof JSONObject) {
                JSONObject liveChatContext = this.liveChatContext;
                if (liveChatContext != null) {
                    requestParams.params.put("live_chat_context", liveChatContext);
                    SdkCore.trackAction(ScreenParser.parseAction((JSONObject) exitAction), null, this);
                }
            }
        }
        // Speech is released and the keyboard hidden whenever the screen stops.
        if (ttsEnabled) {
            stopTts();
        }
        SdkUtils.hideKeyboard(activity);
    }

    public void scheduleStaleCheck(int delaySeconds) {
        // Clearing first restarts the timer on each call; calls with 10 and then 3 seconds remove
        // placeholders only after the 3-second delay.
        handler.removeCallbacksAndMessages(null);
        ChatScreen self = this;
        handler.postDelayed(() -> self.removeStaleFields(), delaySeconds * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ttsEnabled) {
            stopTts();
        }
        SdkUtils.hideKeyboard(activity);
    }

    public ChatBubbleView addResponseField() {
        // Each call replaces the id in the request params, so an older placeholder can no longer
        // be matched.
        responseFieldId = UUID.randomUUID();
        requestParams.params.put("response_field_id", responseFieldId);
        responseField = new Field();
        // The type must equal the reply field's type for onUrlResponse to fill this bubble.
        responseField.type = "chatBubble";
        responseField.color = placeholderBackground;
        insertField(container, -1, responseField);
        ChatBubbleView view = (ChatBubbleView) responseField.view;
        view.setPlaceholder(placeholderColor);
        return view;
    }

    @Override
    protected void onPromptSubmitted(String text) {
        super.onPromptSubmitted(text);
        // Each message carries the latest chat context and live context, when known.
        requestParams.params.put("message", text);
        JSONObject chatContext = this.chatContext;
        if (chatContext != null) {
            requestParams.params.put("context", chatContext);
        }
        JSONObject liveChatContext = this.liveChatContext;
        if (liveChatContext != null) {
            requestParams.params.put("live_chat_context", liveChatContext);
        }
        if (liveChatActive) {
            // During a live chat, old placeholders are removed and no new one is added.
            removeStaleFields();
            JSONObject liveChatContext2 = this.liveChatContext;
            if (liveChatContext2 != null) {
                requestParams.params.put("live_chat_context", liveChatContext2);
            }
        } else {
            // Outside a live chat the live context put above is dropped again; for example, a
            // context from a reply whose is_live_chat was false is not sent.
            requestParams.params.remove("live_chat_context");
            addResponseField();
        }
    }

    public void silenceTts() {
        if (tts != null) {
            // stop only halts current speech; the engine stays ready, unlike stopTts.
            tts.stop();
        }
    }

    @Override
    protected void initChatPrompt() {
        super.initChatPrompt();
        ChatScreen self = this;
        chatPrompt.setOnMicEnabledListener(() -> self.onMicEnabled());
    }

    @Override
    protected void sendMessage(String text) {
        // A message that answers the last option list is consumed here, with no bubble or request.
        if (tryAnswerOption(text)) return;
        // The user's bubble is added before the superclass handles the text.
        addOptionField(text);
        super.sendMessage(text);
        // The request the prompt filled goes out by the screen's own action; its answer fills the placeholder.
        performAction(screen.action, null);
        ChatScreen self = this;
        // Posted so the placeholder animates after the current main-thread work.
        activity.getMainHandler().post(() -> self.resetActiveField());
    }

    @Override
    public void onApiError(ApiError error) {
        super.onApiError(error);
        // A failed request removes the placeholder, so no empty bubble stays on screen.
        removeResponseField();
    }

    @Override
    public void onUrlResponse(UrlResponse urlResponse) {
        super.onUrlResponse(urlResponse);
        // A reply without fields changes no state, not even the live chat flag.
        if (!urlResponse.hasFields()) return;
        // Cleared first, so a reply without live_chat_context ends the live context.
        liveChatContext = null;
        for (int i = 0; i < urlResponse.fields.size(); i++) {
            Field field = (Field) urlResponse.fields.get(i);
            if (field.type.equals("chatBubble")) {
                // One chatBubble field clears the speech list, so the list then holds only this
                // reply's bubbles.
                valdaLor.clear();
                break;
            }
        }
        boolean isLiveChat = false;
        for (int i = 0; i < urlResponse.fields.size(); i++) {
            Field field0 = (Field) urlResponse.fields.get(i);
            // The one-slot array lets the merge branch swap in responseField, so the shared focus
            // step below sees whichever field owns the view.
            Field[] field = new Field[] {field0};
            Object ctx = SdkUtils.getFieldDataValue(field[0], "context");
            if (ctx instanceof JSONObject) chatContext = (JSONObject) ctx;
            Object liveCtx = SdkUtils.getFieldDataValue(field[0], "live_chat_context");
            if (liveCtx instanceof JSONObject) {
                liveChatContext = (JSONObject) liveCtx;
                // optBoolean gives false when absent; the last field carrying a live context
                // decides isLiveChat.
                isLiveChat = liveChatContext.optBoolean("is_live_chat");
                sequence = liveChatContext.optInt("sequence");
            }
            Object echoedIdObj = SdkUtils.getFieldDataValue(field[0], "response_field_id");
            String echoedId = (echoedIdObj instanceof String) ? (String) echoedIdObj : null;
            // the server echoes the id of the placeholder bubble it answers
            if (responseField != null && echoedId != null && responseFieldId != null &&
                responseFieldId.toString().equals(echoedId) && responseField.type.equals(field[0].type)) {
                // Nulled so no later field in the same reply can match again.
                responseFieldId = null;
                if (ttsEnabled) speak(field[0].title);
                if (field[0].params.contains("TDFieldOptionDismissKeyboard")) {
                    SdkUtils.hideKeyboard(activity);
                }
                ChatBubbleView view = (ChatBubbleView) responseField.view;
                view.setField(field[0]);
                // The placeholder's bubble keeps its place and takes the reply's data; the
                // placeholder Field now stands in, since its view is that bubble.
                field[0] = responseField;
                responseField = null;
                valdaLor.add(view);
            } else {
                // If the first field does not match, the placeholder is dropped here, and a
                // matching second field is then appended as a new bubble.
                removeResponseField();
                insertField(container, -1, field[0]);
                Field fObj = field[0];
                if (fObj.view instanceof ChatBubbleView) {
                    if (ttsEnabled) speak(fObj.title);
                    ChatBubbleView view = (ChatBubbleView) field[0].view;
                    view.forcePlaceholder = true;
                    valdaLor.add(view);
                }
            }
            View view = field[0].view;
            if (view instanceof ChatBubbleView) {
                scheduleFocus((ChatBubbleView) view);
            }
        }
        // Speech stops only on the change from non-live to live chat; it runs before
        // liveChatActive is updated, so it compares against the old value.
        if (!liveChatActive && isLiveChat && ttsEnabled) {
            Logger2.logInfo(this, " user switched to live chat while TTS was enabled.");
            stopTts();
        }
        liveChatActive = isLiveChat;
        // The notification needs a live chat, the app in the background, and a configuration to
        // build it.
        if (isLiveChat && !SdkCore.appInForeground) {
            if (SdkCore.config != null) {
                showBackgroundNotification(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SdkUtils.hideKeyboard(activity);
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);
        Object color = SdkUtils.getScreenDataValue(screen, "placeholder_color");
        // Only string values override the defaults.
        if (color instanceof String) {
            placeholderColor = (String) color;
        }
        Object bg = SdkUtils.getScreenDataValue(screen, "placeholder_background");
        if (bg instanceof String) {
            placeholderBackground = (String) bg;
        }
        // The header title turns black and back is hidden only when the screen has a title.
        if (screen.title != null) {
            header.setTitle(screen.title, "black");
            header.setBackVisible(false);
        }
        Screen currentScreen = screen;
        ChatScreen self = this;
        // Captures this screen so its auto_enable_tts_on_mic flag is read when the mic is enabled.
        chatPrompt.setOnMicEnabledListener(() -> self.enableTtsOnScreen(currentScreen));
        chatPrompt.setEditTextBackgroundColor(-1);
        configureHeader();
        addTtsButton();
        applyFieldPadding(screen.fields);
    }

    @Override
    public void handleBack(Runnable exitTask) {
        // Back is handled the same way as a close request.
        if (liveChatActive) {
            showExitConfirmation(exitTask);
        } else {
            exitTask.run();
        }
    }

    public String getPendingText() {
        return pendingText;
    }
}
