/*
 * Base for screens shown on a stack. attachView takes the stack's layers from the inflated view,
 * then onScreenSet builds one view per Field of the Screen definition and registers them by field
 * name in valdaLor. Reading values, restoring them, handling field states and refreshing all go
 * through that map. performAction is the entry point for actions: a handler from
 * ActionHandlerFactory is tried first, and otherwise a switch covers API urls, modals, calls and
 * links. API calls run on an ApiRequestTask whose answer reaches onUrlResponse, which shows the
 * first returned screen, updates fields, or shows an error. Many empty methods are hooks for the
 * stack or for subclasses.
 */
package app.screens2;

import ai.ResourceIds;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.form2.FieldRenderer;
import app.navigation.ScreenArgs;
import app.refresh.RefreshLayout;
import app.screens.VideoVisitListener;
import app.ui.ColorUtils2;
import app.ui.FieldView;
import app.navigation.actions.ActionHandlerFactory;
import app.viewcontroller.ActionHandler;
import app.viewcontroller.RequestParamsBuilder;
import app.viewcontroller.VcDataProvider;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.field.FieldActionEvent;
import com.gardafen.members.sdk.data.field.FieldActionEventState;
import com.gardafen.members.sdk.data.field.FieldState;
import com.gardafen.members.sdk.views.FormFieldView;
import com.gardafen.members.sdk.views.ScreenBackgroundImageView;
import com.gardafen.members.sdk.views.ScreenScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.viewcontroller.FormValidator;
import fieldstate.FieldActionFilter;
import fieldstate.FieldStateApplier;
import fieldstate.FieldStateHandler;
import fieldstate.PropertyHandlerLookup;
import fieldstate.PropertyHandlerProvider;

public class BaseScreen implements VideoVisitListener, VcDataProvider {

    /**
     * Follow-up that onUrlResponse(UrlResponse, PostRefreshAction) runs only after a response
     * without errors has been handled.
     */
    public interface PostRefreshAction {
        void execute();
    }

    public Screen screen;
    public MainActivity activity;
    public ScreenStackController screenStackController;
    /**
     * Starts empty. showResponse hands this same object to the next screen, so screens pushed from
     * a response share it, while modals get a fresh one from createRequestParams.
     */
    public RequestParams requestParams = new RequestParams();
    /**
     * Set by the screen that opened this one from a response, and returned by getUrlResponse.
     */
    public UrlResponse response;
    public JSONObject extraParams;
    public BaseScreen parentScreen;
    public Object callbackTarget;
    public HashMap<String, Object> sharedState = new HashMap<>();
    /**
     * Maps a field name to its view, in insertion order. mapFieldViews rebuilds it on every
     * onScreenSet, and insertField and removeField keep it current. A repeated name keeps its
     * first position but holds the last view put.
     */
    public LinkedHashMap<String, View> valdaLor = new LinkedHashMap<>();
    /**
     * Refers to the map that valdaLor holds when the screen is constructed, so both names see the
     * same entries unless valdaLor is reassigned.
     */
    public final Map<String, View> viewsByKey = valdaLor;
    /**
     * Posts work to the main thread, where views may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built on the first handleStates call and reused after that.
     */
    private FieldStateHandler stateHandler;
    /**
     * One-shot abort callback. performAction(action, field, onAbort) sets it, and the next
     * ApiRequestTask takes it and clears it.
     */
    private Runnable abortAction;
    /**
     * Set by setReturnFocusView and cleared by onModalClosed.
     */
    private View returnFocusView;

    public View contentView;
    public final Rect hitRect = new Rect();
    public View accessoryView;
    public ViewGroup container;
    public ViewGroup contentLayer;
    public ViewGroup rootLayout;
    public ViewGroup overlayLayer;
    public ViewGroup backgroundLayer;
    public ScreenBackgroundImageView backgroundView;
    public ScreenScrollView scrollView;
    public ScreenScrollView menuScrollView;
    public RefreshLayout refreshLayout;
    public TextView titleView;
    public View progressView;

    public int backgroundColor = Color.WHITE;
    public int barColor;
    public int navBarMode;
    public int leftMargin;
    public int rightMargin;
    public int screenWidth;
    public int savedScrollX;
    public int savedScrollY;
    public float menuOffset;
    public float backOffset;
    public float closeOffset;
    public float secondaryOffset;
    public float weight;
    public float widthFraction;
    public float logoAlpha;
    public float topInset;
    /** Extra space, in field padding units, that a screen may put under a paragraph. */
    public float lineSpacing = 8f;

    /**
     * Must run before onScreenSet, which reads contentView, contentLayer and accessoryView.
     * container, rootLayout and contentLayer all end up as the same layer.
     */
    public void attachView(ScreenStackController controller, View view) {
        screenStackController = controller;
        activity = controller.getMainActivity();
        contentView = view;
        contentLayer = view.findViewById(ResourceIds.content_layer);
        container = contentLayer;
        rootLayout = contentLayer;
        overlayLayer = view.findViewById(ResourceIds.overlay_layer);
        backgroundLayer = view.findViewById(ResourceIds.background_layer);
        backgroundView = view.findViewById(ResourceIds.background_image);
        scrollView = view.findViewById(ResourceIds.scroll_view);
        accessoryView = view.findViewById(ResourceIds.footer_layer);
        refreshLayout = (RefreshLayout) view.findViewById(ResourceIds.refresh_layout);
        // Only a change of width or height calls onScreenResized. A view that moves but keeps its
        // size, such as left 0 to 10 with width 300 both times, does not.
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                onScreenResized(r - l, b - t);
            }
        });
        titleView = controller.titleView;
        // onAttach runs before progressView is looked up, so inside it progressView still holds
        // its earlier value, which is null on a first attach.
        onAttach();
        progressView = view.findViewById(app.res.ResourceIds.progress_spinner);
    }

    /** Builds the screen's views from its definition: background, one view per field (footer fields in the footer), then their values. */
    public void onScreenSet(Screen screen) {
        this.screen = screen;
        // A missing or empty colour keeps the current backgroundColor, which is white by default.
        if (screen.backgroundColor != null && !screen.backgroundColor.isEmpty()) {
            backgroundColor = ColorUtils2.parseColor(activity, screen.backgroundColor);
        }
        // Reads the view's current width; Android reports 0 before the first layout.
        screenWidth = contentView.getWidth();
        FieldRenderer renderer = new FieldRenderer(activity, this);
        for (Field field : screen.fields) {
            renderer.renderField(contentLayer, null, field);
        }
        for (Field field : screen.footerFields) {
            // Footer fields go into the footer layer when it is a ViewGroup; otherwise they follow
            // the main fields in the content layer.
            renderer.renderField(accessoryView instanceof ViewGroup ? (ViewGroup) accessoryView : contentLayer, null, field);
        }
        // Runs once every field has a view, so it can reorder across all of them.
        renderer.rearrangeFields();
        // Must come before prefillScreenFields, which only reaches views registered in valdaLor.
        mapFieldViews(screen);
        prefillScreenFields(screen);
        configureEditor();
        onFieldsLoaded(screen.fields);
        findTimelineViews();
    }

    /** Subclasses set up their text editors here, once the field views exist. */
    public void configureEditor() {
    }

    /** An action of a type the screen itself knows (e.g. "changePhoto"). */
    public void handleAction(String name) {
        // performAction's default case passes the action type here. Any name other than this one
        // is ignored unless a subclass handles it.
        if ("showBiometricPrompt".equals(name)) {
            onLoginStart(true, null);
        }
    }

    /** A login starts: a biometric one asks for the member's biometrics. */
    public void onLoginStart(boolean biometric, Integer code) {
        // A login that is not biometric does nothing here, and code is not read.
        if (biometric) {
            showBiometricPrompt();
        }
    }

    public boolean isAttachedState() {
        // Also false before attachView, while contentView is still null.
        return contentView != null && contentView.isAttachedToWindow();
    }

    /** The screen's view is attached to its stack. */
    public void onAttach() {
    }

    public void onRefresh() {
        onRefreshRequested(true);
    }

    /** Pull to refresh (or a refresh asked for): the screen's own action is sent again, its answer ends the refresh. */
    public void onRefreshRequested(boolean fromSwipe) {
        // fromSwipe is not read here. Without a screen action there is nothing to wait for, so the
        // spinner is stopped at once.
        if (screen.action != null) {
            performAction(screen.action, null);
        } else if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void onRefreshDone() {
        // Screens whose view has no refresh layout leave refreshLayout null.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /** The footer's padding is set back when the screen has no footer fields. */
    public void resetFooterPadding() {
    }

    /** The screen's view changed size. */
    public void onScreenResized(int width, int height) {
    }

    public void relayout() {
        if (contentView != null) {
            contentView.requestLayout();
        }
    }

    /** The action that closes this screen's modal. */
    public Action getCloseAction() {
        // A new Action on each call with only its type set, so callers may change it without
        // affecting other callers.
        Action action = new Action();
        action.type = "close_modal_screen";
        return action;
    }

    public void performAction(Action action) {
        performAction(action, null);
    }

    /** Runs the action; onAbort runs when its request fails. */
    public void performAction(Action action, Field field, Runnable onAbort) {
        // Stored rather than passed on: an ApiRequestTask created during this call picks it up.
        // For example, a url action whose request fails runs onAbort instead of showing the error.
        // If no task is created, the callback waits for the next one.
        abortAction = onAbort;
        performAction(action, field);
    }

    /** Builds a field's view into the container at the index (null or -1 appends) and registers it by name; false when none was made. */
    public boolean insertField(ViewGroup group, Integer index, Field field) {
        // A null or negative index means append, so an index of -1 becomes null.
        boolean added = new FieldRenderer(activity, this).renderField(group, index == null || index < 0 ? null : index, field);
        // Views without a field name are built but not registered, so collecting, restoring and
        // state handling never reach them.
        if (field.view != null && field.name != null) {
            valdaLor.put(field.name, field.view);
        }
        return added;
    }

    public void addDefaultFieldView(ViewGroup group, Integer index, Field field) {
        insertField(group, index, field);
    }

    /** Subclasses take their field views from valdaLor here. */
    public void bindFields(Screen screen) {
        mapFieldViews(screen);
    }

    private void mapFieldViews(Screen screen) {
        // Cleared first so that views from an earlier build do not linger. Main fields are then
        // registered before footer fields, so a footer field with the same name as a main field
        // replaces that field's view.
        valdaLor.clear();
        List<Field> fields = new ArrayList<>(screen.fields);
        fields.addAll(screen.footerFields);
        for (Field field : fields) {
            if (field.view != null && field.name != null) {
                valdaLor.put(field.name, field.view);
            }
        }
    }

    /** Shows the fields' current values in their views. */
    public void prefillScreenFields(Screen screen) {
        refreshFields();
    }

    public void onFieldRendered(Field field) {
    }

    /** The screen's fields have their views. */
    public void onFieldsLoaded(List fields) {
    }

    /** A value the stack saved for the field on that screen, else the one in this screen's request. */
    public Object getRequestValue(String key, String screenName) {
        // screenName picks which screen's saved values are read, so a screen can read another
        // screen's values. A saved key whose value is null still wins and returns null, with no
        // fallback to the request.
        Object saved = screenStackController == null ? null : screenStackController.savedFieldValues.get(screenName);
        if (saved instanceof Map && ((Map) saved).containsKey(key)) {
            return ((Map) saved).get(key);
        }
        return requestParams.params.get(key);
    }

    /** Fields a response sends again take the place of this screen's fields of the same name, in their views. */
    public void onFieldsUpdated(List fields) {
        // Fields whose name has no registered view are skipped. A matched Field object takes over
        // the existing view, and a FieldView then shows that field's text.
        for (Field field : (List<Field>) fields) {
            View view = valdaLor.get(field.name);
            if (view != null) {
                field.view = view;
                if (view instanceof FieldView) {
                    ((FieldView) view).setFieldValue(field.text);
                }
            }
        }
    }

    public void onFieldDeactivated() {
    }

    public void onScreenShown(ScreenArgs args, HashMap<String, Object> state) {
        onScreenShown();
    }

    public void onScreenShown() {
    }

    public void onScreenHidden() {
    }

    public void onScreenStarted() {
    }

    public void onScreenStopped() {
    }

    public void onScreenPaused() {
    }

    public void onScreenDestroyed() {
    }

    public void onCovered() {
    }

    public void onPushCompleted() {
    }

    /** The push moves on (0 to 100): screens that draw with it take their window and progress. */
    public void onPushProgress(float progress) {
        // The window is computed again before the progress is applied, on every step.
        computeMaxProgress();
        updateProgress(progress);
    }

    /** Screens drawing along the push find their views here, once set. */
    public void findTimelineViews() {
    }

    public void computeMaxProgress() {
    }

    public void updateProgress(float progress) {
    }

    public void onPopProgress(float progress) {
    }

    public void onTransitionCompleted() {
    }

    /** A modal over this screen closed: focus goes back to the view that opened it. */
    public void onModalClosed() {
        // Read and cleared before the event is sent, so a second close announces nothing.
        View focus = returnFocusView;
        returnFocusView = null;
        if (focus != null) {
            // Sends an accessibility focus event so screen readers announce the view; input focus
            // does not move.
            focus.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    public void setReturnFocusView(View view) {
        returnFocusView = view;
    }

    /** Puts the view of the field under that key back to its first state. */
    public void resetFieldView(String name) {
        View view = valdaLor.get(name);
        if (view instanceof FieldView) {
            ((FieldView) view).reset();
        }
    }

    /** Puts the field into the screen after the other one and builds its view there. */
    public void insertFieldAfter(Field field, Field anchor) {
        insertFieldNear(field, anchor, 1);
    }

    public void insertFieldBefore(Field field, Field anchor) {
        insertFieldNear(field, anchor, 0);
    }

    private void insertFieldNear(Field field, Field anchor, int offset) {
        // An anchor that is not in the list sends the field to the end. With the anchor at index
        // 2, an insert after lands at 3 and an insert before lands at 2.
        int index = screen.fields.indexOf(anchor);
        screen.fields.add(index < 0 ? screen.fields.size() : index + offset, field);
        // The view goes into the anchor view's own parent, so fields inside a group stay in it.
        // Without an anchor view it goes into the content layer.
        ViewGroup group = anchor != null && anchor.view != null && anchor.view.getParent() instanceof ViewGroup
                ? (ViewGroup) anchor.view.getParent() : contentLayer;
        // -1, meaning no anchor view or an anchor that is not a child of the group, makes
        // insertField append.
        int viewIndex = anchor == null || anchor.view == null ? -1 : group.indexOfChild(anchor.view);
        insertField(group, viewIndex < 0 ? null : viewIndex + offset, field);
    }

    /** The stack forgets the field values it saved for the screen, so they are not put back. */
    public void unregisterState(Screen state) {
        if (screenStackController != null && state != null) {
            // Saved values are keyed by screen name, so every screen with that name loses them.
            screenStackController.savedFieldValues.remove(state.name);
        }
    }

    /** Values sent with the screen's request but not shown on it. */
    public void addHiddenParams(Map<String, Object> params) {
        // Later keys overwrite earlier ones, including keys already in the request.
        requestParams.params.putAll(params);
    }

    /** Takes the named field and its view off the screen. */
    public void removeField(String name) {
        // An unknown name leaves the screen unchanged.
        Field field = Field.getFieldByName(screen.fields, name);
        if (field == null) {
            return;
        }
        screen.fields.remove(field);
        valdaLor.remove(name);
        // The view is detached from whichever parent holds it, content or footer.
        if (field.view != null && field.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) field.view.getParent()).removeView(field.view);
        }
    }

    public void onConfigurationChanged() {
        applyStyles();
    }

    /** Applies the current fonts and colours to the screen's views again. */
    public void applyStyles() {
    }

    /** An action the screen sent has had its answer. */
    public void onActionFinished() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBiometricResult(boolean result, int error) {
    }

    /** Opens the card scanner (card.io, when the app has it) for request 67890. */
    public void startCardScan() {
        // Set before launching so the activity knows a result is expected.
        activity.awaitingResult = true;
        activity.startActivityForResult(new Intent().setClassName(activity, "io.card.payment.CardIOActivity"), 67890);
    }

    /** A screen shown outside a stack (the video room, a map's detail sheet) takes its host. */
    public void attachActivity(MainActivity host) {
        activity = host;
    }

    /** Asks for the member's biometrics; the answer comes to onBiometricResult. */
    public void showBiometricPrompt() {
        activity.biometricHelper.authenticate(new ConnectivityBridge(this));
    }

    /** The stack this screen shows its own modals in (a modal's own controller). */
    public ScreenStackController getChildScreenManager() {
        return screenStackController;
    }

    /** Touches a screen takes on its logo; none by default. */
    public void handleLogoTouch(MotionEvent event) {
    }

    /** Back on this screen: it leaves the stack unless it keeps the member (e.g. to confirm leaving). */
    public void onBack() {
        // When handleBackPressed returns false, the screen stays on the stack.
        if (handleBackPressed()) {
            screenStackController.popScreen(true, false, null);
        }
    }

    /** Whether back may leave the screen now. */
    public boolean handleBackPressed() {
        return true;
    }

    /** A request's waiting indicator goes away. */
    public void hideProgress() {
        activity.setLoading(false);
    }

    /** Closes this screen: the modal that shows it, else its place on the stack. */
    public void finishScreen() {
        ScreenStackController parent = screenStackController.getParentController();
        // With a parent controller, the modal is hidden as a whole; otherwise only this screen is
        // popped, animated.
        if (parent != null) {
            parent.hideModalAnimated(true);
        } else {
            screenStackController.popScreen(true, false, null);
        }
    }

    public void onLocationPermissionGranted() {
    }

    public void onLocationPermissionDenied() {
    }

    public String getLocationAlertTitle() {
        return null;
    }

    public String getLocationAlertMessage() {
        return null;
    }

    public void onLocationUpdated(Location location) {
    }

    /** The screen's provider (screen data "provider_name"), for calendar entries. */
    public String getProviderName() {
        Object name = app.ui.SdkUtils.getScreenDataValue(screen, "provider_name");
        // Any non-null value becomes text through String.valueOf, so a number comes back as its
        // digits.
        return name == null ? null : String.valueOf(name);
    }

    /** The screen's time-zone id (screen data "time_zone"), null when none. */
    public String getTimeZone() {
        Object zone = app.ui.SdkUtils.getScreenDataValue(screen, "time_zone");
        return zone == null ? null : String.valueOf(zone);
    }

    /** A picker dialog closed: focus goes back to the screen. */
    public void onPickerDismissed() {
        if (contentView != null) {
            contentView.requestFocus();
        }
    }

    /** A dropdown choice was made: the value is stored and the field's action runs. */
    public void onDropdownValueSelected(FormFieldView host, String item, int position) {
        for (Field field : screen.fields) {
            // Matched by view identity, and the first match wins. The text is stored before the
            // action runs, so the action sees the new choice. A host without a field does nothing.
            if (field.view == host) {
                field.text = item;
                // A field without an action only gets its text, because performAction returns on a
                // null action.
                performAction(field.action, field);
                return;
            }
        }
    }

    /** Rebuilds the screen's views from its current definition. */
    public void refresh() {
        // All three layers are emptied before the rebuild so that old views do not remain beside
        // the new ones; valdaLor is rebuilt inside onScreenSet.
        contentLayer.removeAllViews();
        overlayLayer.removeAllViews();
        if (accessoryView instanceof ViewGroup) {
            ((ViewGroup) accessoryView).removeAllViews();
        }
        onScreenSet(screen);
    }

    public void refreshScreen() {
        refresh();
    }

    /** Shows the screen again from the given definition. */
    public void refreshScreen(Screen screen) {
        // Set first, because refresh rebuilds from this.screen.
        this.screen = screen;
        refresh();
    }

    public void refreshFields() {
        // Only views registered in valdaLor refresh, so unnamed field views are left out.
        for (View view : valdaLor.values()) {
            if (view instanceof FieldView) {
                ((FieldView) view).refresh();
            }
        }
    }

    public void restoreScroll(int x, int y) {
        if (scrollView != null) {
            scrollView.scrollTo(x, y);
        }
    }

    /** Back inside a modal: the screen closes the modal unless it handles back itself. */
    public void handleBack(Runnable close) {
        // By default, back and close both close at once. An override may keep the Runnable to
        // close later, or never run it.
        close.run();
    }

    public void onCloseRequested(Runnable close) {
        close.run();
    }

    public boolean canSwipeBack() {
        // These options are read from the screen's params on every call, so a new definition
        // changes them at once.
        return !screen.params.contains("TDScreenOptionDisableBackGesture");
    }

    public boolean isMenuVisible() {
        return screen.params.contains("TDScreenOptionIsHome");
    }

    public boolean isTitleHidden() {
        return screen.params.contains("TDScreenOptionHideTitle");
    }

    public float getLogoAlpha() {
        // 1 (fully shown) with the nav-bar overlay option, 0 (hidden) otherwise.
        return screen.params.contains("TDScreenOptionNavBarOverlay") ? 1 : 0;
    }

    public boolean excludesMemberId() {
        return screen.params.contains("TDScreenOptionDontSendParams");
    }

    /** The views that slide during a transition: the shown children of both layers. */
    public ArrayList<View> getAnimatedViews() {
        ArrayList<View> views = new ArrayList<>();
        // Content children come before overlay children, each in child order. Children that are
        // not VISIBLE are left out.
        for (ViewGroup layer : new ViewGroup[] {contentLayer, overlayLayer}) {
            for (int i = 0; i < layer.getChildCount(); i++) {
                if (layer.getChildAt(i).getVisibility() == View.VISIBLE) {
                    views.add(layer.getChildAt(i));
                }
            }
        }
        return views;
    }

    public ScreenScrollView getScrollView() {
        return scrollView;
    }

    public View getScreenView() {
        return contentView;
    }

    public HashMap collectFieldValues() {
        HashMap values = new HashMap();
        // Keyed by field name in valdaLor's order. Views that are not FieldViews are left out, and
        // a null value is kept as null.
        for (Map.Entry<String, View> entry : valdaLor.entrySet()) {
            if (entry.getValue() instanceof FieldView) {
                values.put(entry.getKey(), ((FieldView) entry.getValue()).getFieldValue());
            }
        }
        return values;
    }

    public void restoreFieldValues() {
        // Saved values are keyed by screen name. Unlike getRequestValue, this needs
        // screenStackController to be set.
        HashMap saved = (HashMap) screenStackController.savedFieldValues.get(screen.name);
        // The clear option skips restoring but leaves the saved values in place; unregisterState
        // is what removes them.
        if (saved == null || screen.params.contains("TDScreenOptionClearSavedFieldValues")) {
            return;
        }
        for (Map.Entry<String, View> entry : valdaLor.entrySet()) {
            Object value = saved.get(entry.getKey());
            // A null saved value does not overwrite what the view shows.
            if (value != null && entry.getValue() instanceof FieldView) {
                ((FieldView) entry.getValue()).setFieldValue(value);
            }
        }
    }

    public RequestParams createRequestParams() {
        // The builder makes a new RequestParams on each call; requestParams itself is not
        // returned.
        return new RequestParamsBuilder(this).buildRequest();
    }

    public void fillRequestParams(RequestParams request) {
        // Adds this screen's values into the given request instead of making a new one.
        new RequestParamsBuilder(this).addRequestParams(request);
    }

    /** Runs a field's or the nav bar's action: a screen or modal to show, an API url, a call or a link. */
    public void performAction(Action action, Field field) {
        // By operator precedence this reads: no action, no type, or validation required and
        // failing. Validation only runs when needsValidation is set.
        if (action == null || action.type == null || action.needsValidation && !validateField(field)) {
            return;
        }
        // Calls the protected one-argument onAction hook, not the two-argument listener method,
        // which would run the action again.
        if (action.preNavigation.contains(Action.TDActionNavShowPlaceholderBubble)) {
            onAction(action);
        }
        // A handler from the factory takes the action over completely; the switch below only sees
        // actions for which create returns null.
        app.vc.actions.ActionHandler handler = new ActionHandlerFactory(this, new RequestParamsBuilder(this), new ActionHandler(this)).create(action, field);
        if (handler != null) {
            handler.handle();
            return;
        }
        switch (action.type) {
            case "url":
                // action.data stays in this screen's requestParams, so it is also sent with later
                // requests and shared by screens pushed from the answer.
                requestParams.addParams(action.data);
                new ActionLauncher(this, action, action.preNavigation.contains("TDActionNavShowHUD"), field).run();
                break;
            case "modal_screen":
                // The modal is loaded by the name in action.value; when nothing is returned,
                // nothing is shown.
                BaseScreen modal = screenForAction(this, action);
                if (modal != null) {
                    // The modal gets its own request built from this screen, and its screen
                    // reports back to this one through modalDelegate.
                    modal.requestParams = createRequestParams();
                    modal.screen.modalDelegate = this;
                    screenStackController.showModalScreen(modal, null);
                }
                break;
            case "call":
                new PhoneCallAction(this, action.value, action).onClick(field);
                break;
            case "openUrl":
                // action.value is parsed as a URI and handed to any app that can view it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.value)));
                break;
            default:
                // Types not listed above go to handleAction under their type name.
                handleAction(action.type);
                break;
        }
    }

    public void onUrlResponse(UrlResponse urlResponse) {
        showResponse(urlResponse);
    }

    /** A submission's answer: handled as any response, then, without errors, the follow-up runs. */
    public void onUrlResponse(UrlResponse urlResponse, PostRefreshAction then) {
        showResponse(urlResponse);
        // Errors skip the follow-up. A new screen, updated fields or an empty answer all let it
        // run after showResponse.
        if (!urlResponse.hasErrors() && then != null) {
            then.execute();
        }
    }

    /** A response shows its first screen on this stack, or its errors. */
    private void showResponse(UrlResponse urlResponse) {
        if (urlResponse.hasErrors()) {
            // Only the first error is shown.
            activity.showError(String.valueOf(urlResponse.errors.get(0)));
            return;
        }
        // A response with neither screens nor fields changes nothing.
        if (!urlResponse.hasScreens()) {
            if (urlResponse.hasFields()) {
                onFieldsUpdated(urlResponse.fields);
            }
            return;
        }
        // Only the first screen is used; any other screens in the response are not shown.
        Screen first = (Screen) urlResponse.screens.get(0);
        // The new screen's osController value decides which class the factory creates.
        BaseScreen next = activity.screenFactory.createScreen(first.osController);
        next.screen = first;
        // The same object, not a copy, so the next screen adds to the request this one built.
        next.requestParams = requestParams;
        next.response = urlResponse;
        next.extraParams = urlResponse.hiddenFields;
        // The force-modal option is read from the new screen's params, not from this screen's.
        if (first.params.contains("TDScreenOptionForceModalScreen")) {
            screenStackController.showModalScreen(next, urlResponse);
        } else {
            screenStackController.pushScreen(next, true);
        }
    }

    protected void onAction(Action action) {
    }

    /** Checks the form's fields before the given button's action; invalid fields show their errors. */
    public boolean validateField(Field field) {
        // Checks the whole form, not only the given field; field only matters to
        // checkPhotoRequirement. Both checks must pass.
        return new FormValidator(this).getInvalidFields().isEmpty() && checkPhotoRequirement(field);
    }

    /** Whether the photos the screen asks for are there; a screen that needs some says so. */
    public boolean checkPhotoRequirement(Field field) {
        return true;
    }

    /** A photo action (remove or edit one of a picker's photos) on this screen. */
    public void handlePhotoAction(Action action, Field field) {
    }

    public void onApiError(ApiError error) {
        if (error != null && error.message != null) activity.showError(error.message);
    }

    protected FieldStateHandler createStateHandlers() {
        // The supplier builds a new set from valdaLor each time it is called, so views added after
        // the handler exists are still reached.
        return new FieldStateApplier(() -> new HashSet<>(valdaLor.values()), createDefaultStateHandlersProvider());
    }

    protected PropertyHandlerLookup createDefaultStateHandlersProvider() {
        return PropertyHandlerProvider.Companion.createProvider();
    }

    @Override
    public void onFieldAction(FieldActionEvent event, List<FieldActionEventState> states) {
        // A new filter is made for each event.
        new FieldActionFilter(this).onFieldAction(event, states);
    }

    @Override
    public void handleStates(List<FieldState> states) {
        // Created on first use and kept for later calls.
        if (stateHandler == null) {
            stateHandler = createStateHandlers();
        }
        stateHandler.handleStates(states);
    }

    /** The screen the action's value names (action.screen is the screen the action belongs to). */
    public static BaseScreen screenForAction(BaseScreen from, Action action) {
        // from supplies only the activity; the screen is loaded by the name in action.value.
        return Screen.loadScreenByName(from.activity, action.value);
    }

    public static void startCallIntent(BaseScreen from, Intent intent, Action action) {
        from.activity.startActivity(intent);
        // The permission wait flag is cleared after the call intent has been started.
        from.activity.awaitingPermissionResult = false;
    }

    /** Sends an API action and hands the answer to onUrlResponse. */
    public class ApiRequestTask extends AsyncTask<String, Void, Pair<Boolean, Object>> {
        private final Field field;
        private final ApiClient.HttpMethod method;
        /**
         * Field initialisers run before the constructor body, so this captures the pending
         * abortAction before the constructor clears it. Each abort callback therefore goes to one
         * task only.
         */
        private final Runnable onAbort = abortAction;
        private String path;

        public ApiRequestTask(Field field, ApiClient.HttpMethod method) {
            this.field = field;
            this.method = method;
            abortAction = null;
        }

        @Override
        protected Pair<Boolean, Object> doInBackground(String... paths) {
            path = paths[0];
            // requestParams is read here, on the background thread when the task runs, not when
            // the task was created.
            return ApiClient.getInstance(activity, null).makeApiCall(method, paths[0], requestParams.params, true);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Object> result) {
            // Runs on the main thread. Progress ends and the field's dialog is cancelled whatever
            // the outcome.
            onActionFinished();
            hideProgress();
            if (field != null && field.view instanceof app.ui.DialogCallbacks) {
                ((app.ui.DialogCallbacks) field.view).onCancel();
            }
            // result.first marks success; a success whose body is not a JSON object falls through
            // to the error branches.
            if (result.first && result.second instanceof JSONObject) {
                UrlResponse response = new UrlResponse(activity, (JSONObject) result.second);
                // The response records the path it was sent to.
                response.setRequestKey(path);
                onUrlResponse(response);
            } else if (onAbort != null) {
                onAbort.run();
            } else if (result.second instanceof ApiError) {
                onApiError((ApiError) result.second);
            } else {
                activity.showError(ApiClient.extractErrorMessage(result));
            }
        }
    }

    // VideoVisitListener: the calls field views make on their screen.
    @Override
    public void showMessage(String message) {
        activity.showMessage(message);
    }

    @Override
    public Screen getScreen() {
        return screen;
    }

    @Override
    public void onAction(Action action, Field field) {
        // Field views' actions go through the same checks and dispatch as nav bar actions.
        performAction(action, field);
    }

    @Override
    public boolean onKeyEvent(FormFieldView view, KeyEvent event) {
        return false;
    }

    @Override
    public void onItemFocus(FormFieldView view) {
    }

    /** Moves focus to the form field after the given one, in the screen's field order. */
    public void focusNextField(FormFieldView view) {
        // passed is set after the check, so the given view itself is skipped. With fields A, B
        // (the view), C (a label) and D (a form field), focus goes to D. If the view is last or
        // not found, focus does not move.
        boolean passed = false;
        for (Object item : screen.fields) {
            View next = ((Field) item).view;
            if (passed && next instanceof FormFieldView) {
                next.requestFocus();
                return;
            }
            passed |= next == view;
        }
    }

    @Override
    public void setFieldValue(String value, Field field) {
        // A field whose view is not a FieldView ignores the value.
        if (field.view instanceof FieldView) {
            ((FieldView) field.view).setFieldValue(value);
        }
    }

    @Override
    public String getCurrentText() {
        return null;
    }

    // VcDataProvider: what the view-controller helpers read from their screen.
    @Override
    public BaseScreen getBaseScreen() {
        // getBaseScreen and getCurrentScreen both return this screen itself.
        return this;
    }

    @Override
    public BaseScreen getCurrentScreen() {
        return this;
    }

    @Override
    public MainActivity getMainActivity() {
        return activity;
    }

    @Override
    public MainActivity2 getMainActivity2() {
        // The same activity, typed as MainActivity2.
        return activity;
    }

    /** The screen's view of its stack's nav bar: buttons and title in the bar, the overlay bar below it. */
    public final class Header {
        /**
         * Every Header call goes to screenStackController, so Header works only after attachView
         * has set it.
         */
        public android.widget.RelativeLayout getContentLayout() {
            return screenStackController.getNavBar();
        }

        public com.gardafen.members.sdk.views.TDImageButton getActionButton() {
            return screenStackController.getCloseButton();
        }

        public View getBar() {
            return screenStackController.getNavBarOverlay();
        }

        public void setBarVisibility(int visibility) {
            getBar().setVisibility(visibility);
        }

        public void setTitle(String title, String color) {
            screenStackController.setTitleText(title, color);
        }

        public void setBackVisible(boolean visible) {
            screenStackController.getBackButton().setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void reset() {
            // The stack sets the bar again from this screen's options.
            screenStackController.updateNavBarState(BaseScreen.this);
        }
    }

    /**
     * One Header per screen, created with it.
     */
    public final Header header = new Header();

    /** The text colour of the screen's own labels: the SDK's, else black. */
    public int getTextColor() {
        return com.gardafen.members.sdk.SdkCore.textColor != null ? com.gardafen.members.sdk.SdkCore.textColor : Color.BLACK;
    }

    public Header getHeader() {
        return header;
    }

    @Override
    public ScreenStackController getScreenStackController() {
        return screenStackController;
    }

    @Override
    public RequestParams getRequest() {
        // getRequest and getRequestParams return the same object.
        return requestParams;
    }

    @Override
    public void setRequest(RequestParams request) {
        // Replaces the request object; screens already holding the old one keep it.
        requestParams = request;
    }

    @Override
    public RequestParams getRequestParams() {
        return requestParams;
    }

    @Override
    public HashMap<String, Object> getSharedParams() {
        return sharedState;
    }

    @Override
    public UrlResponse getUrlResponse() {
        return response;
    }

    @Override
    public LinkedHashMap<String, View> getViewsByName() {
        return valdaLor;
    }
}
