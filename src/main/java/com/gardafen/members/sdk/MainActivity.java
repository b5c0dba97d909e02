/*
 * Abstract host activity for the SDK's server-driven screens: subclasses supply the build number,
 * version, login page and home page, and this class runs the launch. onCreate publishes the
 * activity through static fields, builds the side menu, the root screen stack and the helpers,
 * shows the init screen and starts the download. When the download is ready, onInitReady starts
 * the root check, and continueLaunch puts the home or login page on the stack, once. Back presses,
 * pause and resume, permission and activity results, dialogs and the loading overlay are routed
 * between the stack controller, the side menu and the base class.
 */
package com.gardafen.members.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.auth.biometric.ConnectionMonitor;
import app.auth.provider.AuthenticatorFactory;
import app.navigation.ScreenArgs;
import app.screens.BlockingViewController;
import app.screens.KinsaDataScreen;
import app.screens2.BaseScreen;
import app.screens2.ScreenStackController;
import app.ui.ActivityResultHandler;
import app.ui.DownloadController;
import app.ui.LocationPermissionHelper;
import app.ui.SdkUtils;
import app.ui.SideMenuController;

import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.ui.DialogDismissListener;
import com.gardafen.members.sdk.utils.WaitingRoomPollingService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import security.RootCheck;

public abstract class MainActivity extends MainActivity2 {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that activity, so an
     * older activity destroyed later doesn't clear a newer one's reference.
     */
    public static MainActivity instance;
    /**
     * The last created activity, kept as a context. Unlike instance, onDestroy never clears it.
     */
    public static Context activityContext;

    public abstract static class UiTask implements Runnable {
    }

    public interface CompletionCallback {
        void run();
    }

    /** What runs outside the activity reads of it: the screen on top of the root stack, null when none shows. */
    public static final class SharedState {
        /**
         * Reads the static instance on every call, so after recreation it follows the newest
         * activity. It also gives null before onCreate and after onDestroy.
         */
        public BaseScreen getActiveScreen() {
            MainActivity main = instance;
            return main == null || main.rootController == null ? null : main.rootController.getTopScreen();
        }
    }

    public static final SharedState sharedState = new SharedState();

    /** The count of unviewed messages the server reports. */
    public static final class MessagesBadge {
        /**
         * Zero and negative counts both read as no unread messages.
         */
        private int unviewedCount;

        public void setUnviewedCount(int count) {
            unviewedCount = count;
        }

        public boolean hasUnread() {
            return unviewedCount > 0;
        }

        public int unreadCount() {
            return unviewedCount;
        }
    }

    public static final class Controller {
        public final MessagesBadge messages = new MessagesBadge();
    }

    /**
     * A single static controller, so its badge outlives any one activity.
     */
    public static final Controller controller = new Controller();
    /**
     * Recomputed in each onCreate from the system animator duration scale.
     */
    public static boolean animationsEnabled = true;
    public static boolean sideMenuEnabled = true;

    /** What may happen on screen now: no dialogs while the app starts over. */
    public static final class AppState {
        public boolean dialogsSuppressed;
    }

    public final AppState appState = new AppState();
    /**
     * The same badge object for every activity, taken from the shared controller, so counts
     * survive recreation.
     */
    public final MessagesBadge messagesBadge = controller.messages;

    /**
     * Inner class: each instance belongs to one activity and reads that activity's layout, stack
     * and side menu.
     */
    public final class UiController {
        /** The side menu may not open now (e.g. under a modal). */
        public boolean menuBlocked;

        /**
         * Both menu events recompute accessibility from the side menu's actual state rather than
         * from the event that fired.
         */
        public void onMenuOpened() {
            updateMenuState();
        }

        public void onMenuClosed() {
            updateMenuState();
        }

        public ViewGroup getContentContainer() {
            return mainLayout;
        }

        public View getMenuOverlay() {
            return findViewById(R.id.menu_overlay);
        }

        public BaseScreen getCurrentScreen() {
            return MainActivity.this.getCurrentScreen();
        }
    }

    public final UiController uiController = new UiController();
    public ViewGroup mainLayout;
    public View navBarLogo;
    public Bitmap backgroundBitmap;
    public LocationPermissionHelper locationHelper;
    public ConnectionMonitor biometricHelper;
    public boolean pendingNavigation;
    public boolean keepPendingNavigation;
    public boolean busy;
    public boolean awaitingResult;
    public boolean awaitingPermissionResult;
    public boolean externalUiShowing;
    public boolean cameraPermissionGranted;
    public boolean rootWarningPending;
    public boolean exiting;
    /** Set once a required agreement has been read to its end. */
    public boolean agreementRead;
    public int savedOffset = -1;
    public Runnable pendingFocus;
    private boolean paused;
    private boolean startingOver;
    private boolean launched;
    private ActivityResultHandler activityResultListener;
    private RootCheck rootCheck;
    private View loadingView;

    public abstract String getBuildNumber();

    public abstract String getVersionName(Context context);

    public abstract String getLoginPage();

    public abstract String getHomePage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        activityContext = this;
        // A scale of 0 turns animations off; a missing setting reads as 1 and leaves them on.
        animationsEnabled = android.provider.Settings.Global.getFloat(getContentResolver(), android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
        SdkInstance.getInstance(this);
        // A member who signed in before starts signed in: the downloads and the first page follow the stored member.
        SdkCore.lifecycle.getCurrentUser();
        setContentView(R.layout.main_activity);
        mainLayout = findViewById(R.id.main_layout);
        SdkCore.rootView = mainLayout;
        sideMenu = new SideMenuController(this, mainLayout);
        // The stack is created before anything below reads it, including the init screen, the
        // launch and getActiveScreen.
        rootController = new ScreenStackController(this, findViewById(R.id.content_container));
        locationHelper = new LocationPermissionHelper(this);
        biometricHelper = AuthenticatorFactory.Factory.provide().createAuthenticator(this);
        // Tracks whether the soft keyboard is up from the window insets and returns the insets
        // unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
            keyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
            return insets;
        });
        // The download controller must exist before showInitScreen may set its status listener and
        // before onInitDelayEnd starts the download, so the READY status can't be missed.
        SdkCore.sessionHolder = new DownloadController(this);
        showInitScreen();
        onInitDelayEnd();
    }

    /** The initializing screen (BlockingViewController) follows the download and calls onInitReady. */
    private void showInitScreen() {
        // The first stored screen whose controller is BlockingViewController becomes the root and
        // takes over from here. With none, a READY status from the download calls onInitReady
        // directly.
        for (Object item : SdkCore.lifecycle.screens) {
            Screen screen = (Screen) item;
            if (BlockingViewController.TAG.equals(screen.osController)) {
                BaseScreen init = screenFactory.createScreen(screen.osController);
                init.screen = screen;
                setRootScreen(init);
                return;
            }
        }
        // Posted to the main thread because onInitReady builds and shows screens. Other statuses
        // are ignored.
        SdkCore.sessionHolder.setStatusListener(status -> {
            if (status == DownloadController.DownloadStatus.READY) {
                getMainHandler().post(this::onInitReady);
            }
        });
    }

    public void onInitDelayEnd() {
        // Each URL response and each settings update is posted to the main thread: responses
        // refresh the stack, and settings refresh the side menu.
        SdkCore.sessionHolder.startDownload(response -> getMainHandler().post(() -> onUrlResponse(response)),
                settings -> getMainHandler().post(sideMenu::refreshMenu));
    }

    /**
     * The root check is started with the SDK's API key before the launch. If it has set
     * rootWarningPending by the time continueLaunch runs, the launch waits for a later call.
     */
    public void onInitReady() {
        rootCheck = new RootCheck(this);
        rootCheck.startRootCheck(SdkInstance.getApiKey());
        continueLaunch(false);
    }

    /** Shows the home page to a signed-in member, else the login page; once, and not while a root warning waits. */
    public void continueLaunch(boolean afterRootWarning) {
        // launched is set only when a page actually loads, so a null page leaves the launch open
        // for a later call. restart clears the flag again.
        if (rootWarningPending || launched) {
            return;
        }
        // SdkCore.currentUser chooses the page: a signed-in member gets getHomePage(), anyone else
        // gets getLoginPage().
        BaseScreen first = Screen.loadScreenByName(this, SdkCore.currentUser != null ? getHomePage() : getLoginPage());
        if (first != null) {
            launched = true;
            // With no init screen the stack is empty, so the page becomes the root; otherwise it
            // is pushed above the init screen.
            if (rootController.getStackSize() == 0) {
                setRootScreen(first);
            } else {
                rootController.pushScreen(first, true);
            }
        }
    }

    /** The first screen of the root stack: a push needs a screen below, so it is added in place. */
    private void setRootScreen(BaseScreen screen) {
        // onScreenShown runs last, only after the view, the screen data, the nav bar, both
        // backgrounds and the top margin are in place.
        rootController.addScreenView(screen);
        screen.onScreenSet(screen.screen);
        rootController.configureNavBar(screen);
        rootController.applyBackground(screen.screen);
        rootController.applyScreenBackground(screen);
        rootController.updateTopMargin(screen);
        screen.onScreenShown(ScreenArgs.OTHER, null);
    }

    /** Screens that arrive in a response replace the same-named screens on the stack. */
    public void onUrlResponse(UrlResponse response) {
        // Nothing changes when the response has no screens or the stack is empty. Otherwise the
        // refresh is made against the current top screen with REFRESH_STACK.
        if (!response.screens.isEmpty() && rootController.getStackSize() > 0) {
            rootController.refreshScreens(response.screens, rootController.getTopScreen(), null, ScreenArgs.REFRESH_STACK);
        }
    }

    /** Starts an on-demand consult: its id is kept and the waiting-room polling follows its status. */
    public void startConsult(String consultId) {
        AppPreferences prefs = AppPreferences.Companion.peekInstance();
        // The parsed id and the wall-clock start time in milliseconds are both stored before the
        // polling service is started.
        prefs.setConsultId(SdkUtils.parseIntOrDefault(consultId));
        prefs.setWaitingRoomPollingStart(System.currentTimeMillis());
        startService(new Intent(this, WaitingRoomPollingService.class));
    }

    /** The nav bar shows or hides (the home card hides it while its own header floats). */
    public void setHeaderShown(boolean shown) {
        rootController.setTitleBarHidden(!shown);
    }

    /** The nav bar's background is solid or see-through. */
    public void setHeaderOpaque(boolean opaque) {
        // Setting the opacity always shows the bar first.
        rootController.setTitleBarHidden(false);
        android.graphics.drawable.Drawable background = rootController.getNavBar().getBackground();
        if (background != null) {
            // mutate() keeps the alpha change from reaching other views that share this drawable's
            // state. 255 is solid and 0 is fully transparent.
            background.mutate().setAlpha(opaque ? 255 : 0);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void markRead() {
        agreementRead = true;
    }

    public BaseScreen getCurrentScreen() {
        return rootController.getTopScreen();
    }

    public boolean isTransitioning() {
        return rootController.isTransitioning();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Copied to a local and cleared before it runs, so each task runs once, even if it sets a
        // new pendingFocus while running.
        Runnable focus = pendingFocus;
        if (hasFocus && focus != null) {
            pendingFocus = null;
            focus.run();
        }
    }

    /** The member's session ends: signed out, the stored session screens purged. */
    public void resetSession() {
        // Only clears the session state; it shows no screen itself.
        SdkCore.sessionActive = false;
        SdkCore.currentUser = null;
        SdkCore.lifecycle.purgeOnLogout();
    }

    /** Starts the app again from its first screen (e.g. on another server). */
    public void restart() {
        launched = false;
        // Destroys and rebuilds the activity, so onCreate and the whole launch sequence run again.
        recreate();
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    /** The video room's container shows over the screens while a video visit is on. */
    public void refreshOverlay() {
        View container = findViewById(app.resources.ResourceIds.videoContainer);
        if (container != null) {
            // Visible only while a video screen exists and the activity is not exiting. Each call
            // also raises the container above its siblings.
            container.setVisibility(videoScreen != null && !exiting ? View.VISIBLE : View.GONE);
            container.bringToFront();
        }
    }

    /** The top screen's scroll view came to rest: the rows now in view are reported. */
    public void onScrollSettled() {
        BaseScreen top = rootController.getTopScreen();
        if (top != null && top.scrollView != null) {
            top.scrollView.reportImpressions();
        }
    }

    /** A field's value changed through a dialog: the shown screen's fields show it. */
    public void notifyValueChanged() {
        BaseScreen top = rootController.getTopScreen();
        if (top != null) {
            top.refreshFields();
        }
    }

    /** Takes away the loading overlay (called from the network thread). */
    public void clearOverlay() {
        // Posted because the overlay's views may only change on the main thread.
        getMainHandler().post(() -> setLoading(false));
    }

    public void hideKeyboard() {
        dismissKeyboard();
    }

    /** A screen that asks for permissions or services turns its fields on while it shows, off when it leaves. */
    public void setActive(boolean active) {
        rootController.setFieldsActive(active);
    }

    public ViewGroup getContentContainer() {
        return mainLayout;
    }

    public int scaledDimen(int id) {
        // Scales a dimension by the user's font scale: 16 px at a font scale of 1.3 gives 20.8,
        // which rounds to 21.
        return Math.round(getResources().getDimension(id) * getResources().getConfiguration().fontScale);
    }

    /** A spinner over the whole window that takes every touch while something loads. */
    public void setLoading(boolean loading) {
        // Built on first use and added over mainLayout's existing children, so later calls only
        // toggle its visibility. mainLayout must already be set, so this needs onCreate to have
        // run.
        if (loadingView == null) {
            FrameLayout overlay = new FrameLayout(this);
            // Being clickable is what makes the overlay consume touches instead of passing them to
            // the screens beneath it.
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mainLayout.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = overlay;
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean isClosing() {
        return isFinishing() || isDestroyed();
    }

    public void setStartingOver(boolean startingOver) {
        this.startingOver = startingOver;
        // Starting over suppresses dialogs through appState, and ending it lifts the suppression
        // again.
        appState.dialogsSuppressed = startingOver;
    }

    /** Accessibility focus stays put while the side menu moves or screens change. */
    public boolean isAccessibilityBlocked() {
        return sideMenu.isAnimating() || rootController.isTransitioning();
    }

    public boolean isNavBarHidden() {
        return rootController.getNavBar().getVisibility() != View.VISIBLE;
    }

    public void updateMenuState() {
        // While the menu is open, the stack's views are hidden from accessibility together with
        // their children, so screen readers skip the screens under the menu.
        rootController.getRootView().setImportantForAccessibility(sideMenu.isClosed()
                ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public void ensureSignedIn(boolean showLogin, CompletionListener listener) {
        // A signed-in member gets the listener at once. Otherwise, when showLogin is true, the
        // login page opens as a modal.
        if (SdkCore.currentUser != null) {
            listener.onComplete();
        } else if (showLogin) {
            rootController.showModalScreen(Screen.loadScreenByName(this, getLoginPage()), null);
        }
    }

    /** A dialog made of a screen's fields, as the root check shows its warning. */
    public void showAlertScreen(Object icon, String title, String subtitle, String message, String cancelTitle,
            List<Field> buttons, boolean cancelable, DialogDismissListener onDismiss, boolean blocking) {
        // A blocking dialog can never be cancelled, whatever cancelable says.
        showDialog(title, subtitle, message, cancelTitle, buttons, cancelable && !blocking, onDismiss);
    }

    /** Sends an action's request under a waiting dialog, then hands the answer to the top screen. */
    public void showHud(BaseScreen target, String title, String message, HashMap params, Action action, Field field) {
        // The waiting dialog has no buttons and can't be cancelled; the result replaces it.
        showDialog(title, null, message, null, null, false, null);
        BaseScreen top = rootController.getTopScreen();
        // Any method other than "GET", including null, is sent as POST.
        ApiClient.HttpMethod method = "GET".equals(action.method) ? ApiClient.HttpMethod.GET : ApiClient.HttpMethod.POST;
        // The request runs on a new thread, and the answer returns through the main handler. The
        // waiting dialog is closed without notifying before anything else happens.
        new Thread(() -> {
            Pair<Boolean, Object> result = ApiClient.getInstance(this, null).makeApiCall(method, action.value, params, false);
            getMainHandler().post(() -> {
                dismissDialog(false);
                // A failed call, or a body that is not a JSON object, shows the extracted error
                // message instead of any screen.
                if (!result.first || !(result.second instanceof JSONObject)) {
                    showError(ApiClient.extractErrorMessage(result));
                    return;
                }
                UrlResponse response = new UrlResponse(this, (JSONObject) result.second);
                // top is the screen that was on top when the request started. A response without
                // screens is attached to target, which is pushed on that screen's stack; a
                // response with screens goes to that screen's own handler.
                if (!response.hasScreens() && target != null) {
                    target.response = response;
                    top.screenStackController.pushScreen(target, true);
                } else {
                    top.onUrlResponse(response);
                }
            });
        }).start();
    }

    public void setActivityResultListener(ActivityResultHandler listener) {
        activityResultListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared before the base class passes the result on, so its listener already sees the
        // flag as false.
        awaitingPermissionResult = false;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The thermometer app's readings (JSON, extra "data") come back under the action that KinsaDataScreen gave it. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // String.valueOf turns a missing action into "null", so an intent without an action just
        // fails the match. The data is only stored in a static field of KinsaDataScreen.
        if (String.valueOf(intent.getAction()).endsWith(".intent.action.DATA_RECEIVED")) {
            KinsaDataScreen.kinsaData = intent.getStringExtra("data");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before the listener runs. Only one listener is kept, and setting another
        // replaces it.
        awaitingResult = false;
        if (activityResultListener != null) {
            activityResultListener.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press goes first to an open side menu, then to a modal, then to the top screen
        // when more than one is stacked. With a single screen left, the system default runs.
        if (!sideMenu.isClosed()) {
            sideMenu.close();
        } else if (rootController.hasModal()) {
            rootController.handleBack();
        } else if (rootController.getStackSize() > 1) {
            rootController.getTopScreen().onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flags change before the top screen is told, so code it runs already sees the new
        // state.
        paused = false;
        SdkCore.appInForeground = true;
        rootController.unpauseTopScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        SdkCore.appInForeground = false;
        rootController.pauseTopScreen();
    }

    @Override
    protected void onDestroy() {
        // rootCheck exists only after onInitReady, so the activity may be destroyed without one.
        if (rootCheck != null) {
            rootCheck.release();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
