/*
 * Runs a video visit inside the host activity. When the screen is shown it finds a consult id and
 * video auth details, builds a session from them and, once permissions are granted, creates the
 * overlay controller that drives the call. It then starts the waiting-room polling service, wires
 * the hang-up, upload and help buttons, and requests the location that is posted to the screen's
 * send_location_url. Status broadcasts from the polling service update the status text and end the
 * call when the consult is Completed or Cancelled. Every ending path goes through endVideo, which
 * asks the controller to end the session and then finishVideo resets the shared SdkCore flags and
 * the activity's loading and video-screen state.
 */
package app.screens;

import app.resources.AnimIds;
import app.resources.ResourceIds;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fields.LocationParamsKt;

import app.screens2.BaseScreen;
import app.screens2.ScreenStackController;

import app.ui.ColorUtils2;
import app.ui.DialogCallbacks;
import app.ui.EventCategory;
import app.ui.FieldView;
import app.ui.PermissionConfig;
import app.ui.PermissionResultListener;
import app.ui.ScreenParser;
import app.ui.SdkUtils;

import app.videoroom.Logger2;
import app.videoroom.SessionInfo;
import app.videoroom.VideoEventLogger;
import app.videoroom.OverlayConfig;

import com.gardafen.members.sdk.AppPreferences;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDDialog;
import com.gardafen.members.sdk.utils.WaitingRoomPollingService;
import com.gardafen.members.sdk.views.CarouselFieldView;
import com.gardafen.members.sdk.views.ClickActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.thread.TaskExecutor;

import app.format.FormatFunction;

import app.navigation.ScreenArgs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that hosts a video visit and its waiting room.
 */
public final class VideoVisitScreen2 extends VideoVisitScreen {
    /**
     * Overlay that is cancelled before the video layout is built, when the visit is reset and when
     * permissions are denied; if it is an SDK FieldView its spinner center also sets the preview
     * offset.
     */
    public DialogCallbacks activeOverlay;
    public DialogCallbacks callbacks;
    public MainActivity mainActivity;
    /**
     * Set only by endCall, before the video is ended.
     */
    public boolean isEnding;
    /**
     * Name of the modal opened from this screen, so a later dismissal can tell whether it is the
     * modal that should hide the progress overlay.
     */
    private String activeScreenName;
    /**
     * Found in the configured exitDialog; onAction compares the acting field to it by reference to
     * run the exit actions.
     */
    private Field exitButtonField;
    /**
     * Vertical layout built from the child screen's fields and handed to the controller as its
     * custom overlay; refreshFields walks its direct children.
     */
    private LinearLayout contentLayout;
    private CarouselFieldView scrollView;
    /**
     * First child screen of this screen, set after permissions are granted; without it no content
     * layout is built.
     */
    private Screen childScreen;
    private Screen imageUploadScreen;
    private Screen consultationHelpScreen;
    /**
     * Set when the screen is shown and cleared when the visit resets, finishes or its content is
     * built.
     */
    public boolean consultActive;
    /**
     * Color of the Yes button in the fallback exit dialog; replaced by the child screen's bar
     * color when that is not empty.
     */
    private String barColor = "purple";
    /**
     * Stays null until permissions are granted and the builder runs, so every later use either
     * checks for null or runs only after that point.
     */
    private OverlayConfig controller;
    /**
     * Status text view found while building the layout; broadcasts write into it only once it
     * exists.
     */
    private TextView consultStateText;

    /**
     * Listens for local status broadcasts from the waiting-room polling service; registered in
     * startWaitingRoomPolling and unregistered when the screen is hidden or the video finishes.
     */
    private BroadcastReceiver consultStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getAction().equals("consult_status_intent")) {
                Bundle extras = intent.getExtras();
                String statusText = extras.getString("status_text");
                int pollingConsultId = extras.getInt("consultation_id");
                String consultStatus = extras.getString("consult_status");

                // Broadcasts for another consultation are ignored; the int id is widened for the
                // comparison, so a consultId of 1234 only matches an extra of 1234.
                if (pollingConsultId != consultId) {
                    return;
                }

                // The status is saved to preferences only together with a text update, so a
                // broadcast without status_text leaves the stored status unchanged.
                if (statusText != null && consultStateText != null) {
                    consultStateText.setText(statusText);
                    consultStateText.setContentDescription(statusText);
                    AppPreferences.Companion.peekInstance().setConsultStatus(consultStatus);
                }

                // The comparison ignores case, so both "completed" and "COMPLETED" end the video
                // without running the exit actions.
                if (consultStatus != null && (consultStatus.equalsIgnoreCase("Completed") || consultStatus.equalsIgnoreCase("Cancelled"))) {
                    endVideo(null);
                }
            }
        }
    };

    /**
     * Stores the consult id and a start time in preferences before starting the service, which
     * reads its settings from those shared preferences.
     */
    private void startWaitingRoomPolling() {
        // A polling config with enable set to false stops here: no service is started and no
        // status receiver is registered.
        if (!loadPollingConfig()) {
            return;
        }

        AppPreferences prefs = AppPreferences.Companion.peekInstance();
        prefs.setConsultId(consultId);
        Intent intent = new Intent(activity, WaitingRoomPollingService.class);
        prefs.setWaitingRoomPollingStart(System.currentTimeMillis());
        activity.startService(intent);
        // Unregistering first keeps a single registration of the receiver if this runs more than
        // once.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(consultStatusReceiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(consultStatusReceiver, new IntentFilter("consult_status_intent"));
    }

    /**
     * Must run after the controller is built, since it attaches listeners to it.
     */
    private void setupButtons() {
        // When the active overlay is an SDK FieldView, the preview is offset to its spinner center
        // and tracking is turned off until the visit finishes or resets.
        if (activeOverlay instanceof com.gardafen.members.sdk.views.FieldView) {
            OverlayConfig.setPreviewOffset(((com.gardafen.members.sdk.views.FieldView) activeOverlay).getSpinnerCenterLocation());
            SdkCore.trackingEnabled = false;
        }
        setProgressVisible(false);
        SdkCore.videoVisitActive = true;
        controller.setHangUpListener(this::onExitClick);

        // The upload and help buttons get listeners only when the lifecycle holds a screen with
        // that name; otherwise their click handlers, which read these screens, are never attached.
        imageUploadScreen = SdkCore.lifecycle.getScreenByName("ImageUploadInfo");
        if (imageUploadScreen != null) {
            controller.setUploadListener(this::onImageUploadClick);
        }

        consultationHelpScreen = SdkCore.lifecycle.getScreenByName("ConsultationHelpModal");
        if (consultationHelpScreen != null) {
            controller.setHelpListener(this::onHelpClick);
        }
    }

    /**
     * Location work is allowed only with a screen, a known consult id and a send_location_url
     * string in the screen data.
     */
    private boolean canPollWaitingRoom() {
        return screen != null && consultId != -1 && getSendLocationUrl() != null;
    }
    
    /**
     * A dialog named exitDialog in the screen takes precedence; otherwise a generic confirmation
     * is built with a Yes field and the localized No label.
     */
    private void showExitDialog() {
        for (TDDialog dialog : screen.dialogs) {
            if (dialog.getName().equals("exitDialog")) {
                handleExitDialog(dialog);
                return;
            }
        }

        List<Field> fields = new ArrayList<>();
        Field yesField = new Field();
        yesField.title = activity.getString(android.R.string.yes);
        yesField.color = barColor;
        // Yes marks the activity as exiting, runs the configured exit actions and then ends the
        // video.
        yesField.clickActionListener = new ClickActionListener() {
            @Override
            public void onClick(Field field) {
                activity.setExiting(true);
                runExitActions();
                endVideo(null);
            }
        };
        fields.add(yesField);

        activity.showDialog(
                null,
                null,
                SdkCore.config.localize("Are you sure you want to leave this Video visit?"),
                activity.getString(android.R.string.no),
                fields,
                false,
                null);
    }

    /**
     * Keeps the first field named exitButton; if none matches, any field kept from an earlier call
     * stays in place.
     */
    private void handleExitDialog(TDDialog dialog) {
        for (Field formField : dialog.getFields()) {
            if (formField.name.equals("exitButton")) {
                exitButtonField = formField;
                break;
            }
        }

        // When the controller has no preview requested, the exit button's action value becomes
        // "dismiss".
        if (exitButtonField != null && !controller.isPreviewRequested()) {
            exitButtonField.action.value = "dismiss";
        }

        activity.showDialog(this, dialog);
    }

    /**
     * Every failure while setting up the visit reports through here, showing the localized
     * connection error.
     */
    private void showConnectError() {
        resetConsultation(true);
    }

    /**
     * Undoes the setup state: cancels the overlay, shows the progress overlay, clears the video
     * flags and restores tracking and nav bar accessibility; a standalone SDK activity is also
     * finished.
     */
    private void resetConsultation(boolean displayMessage) {
        if (displayMessage) {
            activity.showError(SdkCore.config.localize("Error connecting to video call. Please try again later."));
        }
        if (activeOverlay != null) {
            activeOverlay.onCancel();
        }
        setProgressVisible(true);
        SdkCore.videoVisitActive = false;
        activity.setLoading(false);
        activity.videoScreen = null;
        consultActive = false;
        SdkCore.trackingEnabled = true;
        resetAccessibility();
        if (SdkUtils.isStandaloneSdk()) {
            if (SdkUtils.isStandaloneActivity(activity)) {
                activity.finish();
            }
        }
    }

    /**
     * The location helper calls back into onLocationPermissionGranted and onLocationUpdated on
     * this screen, and into onLocationFailed when it fails.
     */
    private void startLocationRequest() {
        if (canPollWaitingRoom()) {
            mainActivity.locationHelper.start(this::onLocationFailed, this);
        }
    }

    /**
     * Runs onGranted at once when every configured permission is held; otherwise requests them,
     * unless a request is already pending, in which case neither runnable runs.
     */
    private void ensurePermissions(Runnable onGranted, Runnable onDenied) {
        boolean hasPermission = SdkUtils.allPermissionsGranted(activity, PermissionConfig.PERMISSIONS);

        if (hasPermission) {
            onGranted.run();
        } else if (!activity.awaitingPermissionResult) {
            activity.setPermissionResultListener(new PermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    activity.awaitingPermissionResult = false;
                    // Only results for the request code passed to requestPermissions below are
                    // handled; others leave both runnables unrun.
                    if (requestCode == 56789) {
                        boolean granted = true;
                        // A single result other than PERMISSION_GRANTED counts the whole request
                        // as denied.
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                            }
                        }
                        if (granted) {
                            onGranted.run();
                        } else {
                            onDenied.run();
                            // The standalone SDK shows no denial message, only the onDenied
                            // action.
                            if (!SdkUtils.isStandaloneSdk()) {
                                activity.showError(SdkCore.config.localize("Required permission denied"));
                            }
                        }
                    }
                }
            });
            // Marked as pending before the request so a second ensurePermissions call, such as
            // from onResume, does not issue another request.
            activity.awaitingPermissionResult = true;
            activity.requestPermissions(PermissionConfig.PERMISSIONS.toArray(new String[0]), 56789);
        }
    }

    /**
     * Copies the polling settings into preferences and returns whether polling may start; when
     * status_polling_config is absent or not a JSONObject the defaults 20, 40, 120 and 3 are
     * written.
     */
    private boolean loadPollingConfig() {
        Object pollingConfigObj = SdkUtils.getScreenDataValue(screen, "status_polling_config");
        AppPreferences prefs = AppPreferences.Companion.peekInstance();
        if (!(pollingConfigObj instanceof JSONObject)) {
            prefs.setPollingForegroundDelay(20);
            prefs.setPollingBackgroundDelay(40);
            prefs.setPollingMaxTime(120);
            prefs.setPollingFailureCoeff(3);
            return true;
        } else {
            JSONObject pollingConfig = (JSONObject) pollingConfigObj;
            app.ui.Logger2.logInfo(this, "WaitingRoomPolling config: " + pollingConfig);
            // Missing keys fall back one by one, so {"interval_foreground":10} stores 10, 40, 120
            // and 3.
            boolean enabled = pollingConfig.optBoolean("enable", true);
            if (!enabled) {
                return false;
            }
            int interval_fg = pollingConfig.optInt("interval_foreground", 20);
            int interval_bg = pollingConfig.optInt("interval_background", 40);
            int max_time = pollingConfig.optInt("max_polling_time", 120);
            float failure_coeff = (float) pollingConfig.optDouble("failure_coefficient", 3);

            prefs.setPollingForegroundDelay(interval_fg);
            prefs.setPollingBackgroundDelay(interval_bg);
            prefs.setPollingMaxTime(max_time);
            prefs.setPollingFailureCoeff(failure_coeff);
            return true;
        }
    }

    /**
     * Any non-string value under send_location_url, including a missing one, gives null.
     */
    private String getSendLocationUrl() {
        Object locationUrl = SdkUtils.getScreenDataValue(screen, "send_location_url");
        if (locationUrl instanceof String) {
            return ((String) locationUrl);
        }
        return null;
    }

    private void onLocationFailed() {
        app.ui.Logger2.logDebug(this, "Unable to get user precise location");
    }

    /**
     * In a standalone SDK activity this finishes the activity and returns before the callback runs
     * and before the shared flags are reset; elsewhere the callback runs first, then the state is
     * cleared.
     */
    private void finishVideo(@Nullable Runnable callback) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(consultStatusReceiver);
        if (SdkUtils.isStandaloneSdk()) {
            if (SdkUtils.isStandaloneActivity(activity)) {
                activity.finish();
                activity.overridePendingTransition(AnimIds.transition, AnimIds.transition);
                return;
            }
        }
        if (callback != null) {
            callback.run();
        }
        activity.videoScreen = null;
        SdkCore.videoVisitActive = false;
        activity.setLoading(false);
        consultActive = false;
        SdkCore.trackingEnabled = true;
    }

    /**
     * Posts the request params, which onLocationUpdated has filled with the location and consult
     * id, to the given URL.
     */
    private void sendLocation(String locationUrl) {
        SdkCore.apiConfig.makeApiCall(ApiClient.HttpMethod.POST, locationUrl, requestParams.params, false);
    }

    private void onExitClick(View view) {
        showExitDialog();
    }

    /**
     * Opens the upload screen as a modal, passing member_id along when the request params hold
     * one, and stops publishing video until onModalDismissed finds no modal left.
     */
    private void onImageUploadClick(View view) {
        BaseScreen uploadScreen = Screen.loadScreenByName(activity, imageUploadScreen.name);
        if (requestParams.params.containsKey("member_id")) {
            uploadScreen.requestParams.params.put("member_id", requestParams.params.get("member_id"));
        }

        // Recorded so that dismissing this modal, and not another, hides the progress overlay
        // again.
        activeScreenName = imageUploadScreen.name;
        setProgressVisible(true);
        mainActivity.rootController.getTopScreen().screenStackController.showModalScreen(uploadScreen, null);
        controller.setPublishVideo(false);
    }

    /**
     * Builds the help screen from the configured screen's controller type and shows it modally,
     * pausing video publishing like the upload button.
     */
    private void onHelpClick(View view) {
        BaseScreen helpController = mainActivity.screenFactory.createScreen(consultationHelpScreen.osController);
        helpController.screen = consultationHelpScreen;
        activeScreenName = consultationHelpScreen.name;
        setProgressVisible(true);
        mainActivity.rootController.getTopScreen().screenStackController.showModalScreen(helpController, null);
        controller.setPublishVideo(false);
    }

    private void setProgressVisible(boolean visible) {
        updateProgressVisibility(visible, null);
    }

    /**
     * Showing pushes the content container down by the overlay's layout height; hiding sets the
     * top margin back to zero. Does nothing when there is no overlay view.
     */
    private void updateProgressVisibility(boolean visible, String screenName) {
        View overlay = SdkCore.overlayView;

        if (overlay == null) {
            return;
        }

        if (visible) {
            overlay.setVisibility(View.VISIBLE);
            int overlayHeight = overlay.getLayoutParams().height;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainActivity.getContentContainer().getLayoutParams();
            params.topMargin = overlayHeight;
        } else {
            // only hide overlay if no screen name is given or it matches activeScreenName
            if (screenName == null || activeScreenName == null || screenName.equals(activeScreenName)) {
                overlay.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainActivity.getContentContainer().getLayoutParams();
                params.topMargin = 0;
                // Example: after the upload modal opens, activeScreenName is "ImageUploadInfo";
                // dismissing "ConsultationHelpModal" keeps the overlay, while dismissing
                // "ImageUploadInfo" hides it and clears the name.
                activeScreenName = null;
            }
        }
    }

    /**
     * Restores the nav bar container to normal focus order and automatic accessibility importance.
     */
    private void resetAccessibility() {
        ScreenStackController stack = activity.rootController;
        if (stack != null) {
            stack.getNavBarContainer().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            stack.getNavBarContainer().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    /**
     * Runs each action in the screen's exit_actions array in order; entries that are not objects
     * or do not parse to an action are skipped.
     */
    private void runExitActions() {
        Object actionsValue = SdkUtils.getScreenDataValue(screen, "exit_actions");

        if (actionsValue instanceof JSONArray) {
            JSONArray actionsArr = (JSONArray) actionsValue;
            for (int i = 0; i < actionsArr.length(); i++) {
                JSONObject actionObj = actionsArr.optJSONObject(i);
                Action action = ScreenParser.parseAction(actionObj);
                if (action != null) {
                    app.ui.Logger2.logInfo(this, "Video room exit action: " + action);
                    performAction(action, null);
                }
            }
        }
    }

    /**
     * Builds the waiting-room content from the child screen's fields and fades it in; the overlay
     * is cancelled even when there is no child screen to build.
     */
    private void buildScreenLayout() {
        if (activeOverlay != null) {
            activeOverlay.onCancel();
        }
        float scale = activity.getResources().getDisplayMetrics().density;

        if (childScreen == null) {
            return;
        }

        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.WHITE);
        // Starts fully transparent; the layout-change listener below fades it to opaque.
        contentLayout.setAlpha(0);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        controller.setCustomOverlay(contentLayout);

        for (Field field : childScreen.fields) {
            // Fields flagged TDFieldOptionIgnore get no view.
            if (field.params.contains("TDFieldOptionIgnore")) {
                continue;
            }
            addDefaultFieldView(contentLayout, null, field);
            // Only field views with margin layout params get the special handling below.
            if (field.view != null && field.view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) field.view.getLayoutParams();

                if (field.name.equals("gardafenLogo")) {
                    // Margins are given in dp and turned into pixels: at density 2.0, 20 becomes
                    // 40 px.
                    params.topMargin = Math.round(20 * scale);

                } else if (field.name.equals("consultStateText") && field.view instanceof TextView) {
                    // Focus moves from the status text forward or down into the video preview;
                    // left and up point back to the text itself, so focus cannot leave in those
                    // directions.
                    consultStateText = (TextView) field.view;
                    consultStateText.setGravity(Gravity.CENTER);
                    consultStateText.setText(SdkCore.config.localize("Loading your visit status..."));
                    consultStateText.setContentDescription(SdkCore.config.localize("Loading your visit status..."));
                    if (controller != null) {
                        int previewId = controller.getPreviewViewId();
                        consultStateText.setNextFocusForwardId(previewId);
                        consultStateText.setNextFocusDownId(previewId);
                    }
                    consultStateText.setNextFocusLeftId(consultStateText.getId());
                    consultStateText.setNextFocusUpId(consultStateText.getId());

                    // After 800 ms a focus accessibility event is sent for the status text, so it
                    // is announced once the content is on screen.
                    activity.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            consultStateText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }, 800);
                    params.topMargin = Math.round(20 * scale);
                    params.bottomMargin = 0;

                } else if (field.view instanceof CarouselFieldView) {
                    // Scrolling the carousel starts the preview unless the controller is ending.
                    scrollView = (CarouselFieldView) field.view;
                    scrollView.setOnScrollListener(new CarouselFieldView.ScrollListener() {
                        @Override
                        public void onScroll() {
                            if (!controller.isEnding()) {
                                controller.startPreview();
                            }
                        }
                    });
                }
            }
        }

        // Fades the content in over 750 ms on its first layout; the listener removes itself so
        // later layout changes do not fade it again.
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(750);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        contentLayout.setAlpha((float) animation.getAnimatedValue());
                    }
                });
                animator.start();
                contentLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Once location permission is granted, location is requested with this screen as the callback.
     */
    @Override
    public void onLocationPermissionGranted() {
        super.onLocationPermissionGranted();
        app.ui.Logger2.logInfo(this, "Location permission granted");
        mainActivity.locationHelper.requestLocation(this, null, null, null);
    }

    /**
     * Fills the request params with the location and consult id and posts them on a new thread,
     * keeping the network call off the calling thread.
     */
    @Override
    public void onLocationUpdated(Location location) {
        super.onLocationUpdated(location);
        if (canPollWaitingRoom()) {
            LocationParamsKt.addLocationParams(requestParams, location);
            requestParams.params.put("consult_id", consultId);
            String locationUrl = getSendLocationUrl();
            if (locationUrl == null) {
                return;
            }
            TaskExecutor.Factory.newThread(() -> sendLocation(locationUrl), "Location send thread").start();
        }
    }

    /**
     * Sets up the visit step by step; a missing consult id, missing auth details or a session that
     * cannot be parsed each end in showConnectError.
     */
    @Override
    public void onScreenShown(ScreenArgs args, HashMap customProps) {
        super.onScreenShown(args, customProps);
        consultActive = true;
        FrameLayout videoRootLayout = (FrameLayout) activity.findViewById(ResourceIds.videoContainer);

        consultId = findConsultId();
        app.ui.Logger2.logInfo(this, "consultId: " + consultId);

        if (consultId != -1L) {
            if (SdkUtils.isStandaloneSdk()) {
                // The standalone SDK keeps the consult id as an int in SdkCore.lastId.
                SdkCore.lastId = (int) consultId;
            }
            JSONObject videoAuth = findVideoAuthDetails(consultId);
            if (videoAuth != null) {
                SessionInfo session = SessionInfo.fromJson(videoAuth);
                if (session != null) {
                    // Nothing below runs until permissions are granted; a denial cancels the
                    // overlay and resets the visit without the connection error.
                    ensurePermissions(new Runnable() {
                        @Override
                        public void run() {
                            int conferenceColor = ColorUtils2.getPrimaryColor(activity);
                            // The first child screen supplies the content layout and, when its bar
                            // color is not empty, both the exit dialog button color and the call's
                            // accent color, which otherwise is the activity's primary color.
                            if (screen.childScreens.size() > 0) {
                                childScreen = screen.childScreens.get(0);
                                if (!childScreen.barColor.isEmpty()) {
                                    barColor = childScreen.barColor;
                                    conferenceColor = ColorUtils2.parseColor(activity, childScreen.barColor);
                                }
                            }
                            // Routes session logs: INFO and ERR levels also go to the app log, and
                            // every message goes to the SDK config log under the UI category.
                            Logger2 logHandler = new Logger2() {
                                @Override
                                public void log(final LogLevel level, final String s) {
                                    if (level == LogLevel.INFO) {
                                        app.ui.Logger2.logInfo(this, s);
                                    } else if (level == LogLevel.ERR) {
                                        app.ui.Logger2.logError(this, s);
                                    }
                                    SdkCore.config.log(EventCategory.UI, s);
                                }
                            };

                            // Lets the session localize its own strings through the SDK config.
                            FormatFunction formatter = (message, vars) -> SdkCore.config.localize(message, vars);

                            // Events carrying a conference_statistic key go to the conference
                            // stats endpoint, all others to the video log endpoint; nothing is
                            // sent when no API config is present.
                            VideoEventLogger.LogCallback logCallback = new VideoEventLogger.LogCallback() {
                                @Override
                                public void onEvent(HashMap eventData) {
                                    if (SdkCore.apiConfig != null) {
                                        if (eventData.containsKey("conference_statistic")) {
                                            SdkCore.apiConfig.makeApiCall(ApiClient.HttpMethod.POST, "/api/v2/conference_stats", eventData, false);
                                        } else {
                                            SdkCore.apiConfig.makeApiCall(ApiClient.HttpMethod.POST, "/video/log", eventData, false);
                                        }
                                    }
                                }
                            };

                            OverlayConfig.Builder builder = new OverlayConfig.Builder(activity)
                                    .rootLayout(videoRootLayout)
                                    .sessionConfig(session)
                                    .accentColor(conferenceColor)
                                    .logCallback(logCallback)
                                    .logger(logHandler)
                                    .uiHelper(formatter)
                                    .onDisposed(new Runnable() {
                                        // The session being disposed is handled as a connection
                                        // failure.
                                        @Override
                                        public void run() {
                                            showConnectError();
                                        }
                                    })
                                    .onShowStartAndFadedIn(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       if (activeOverlay instanceof com.gardafen.members.sdk.views.FieldView) {
                                                           activeOverlay.onCancel();
                                                       }
                                                   }
                                               },
                                            new Runnable() {
                                                // Builds the content layout 500 ms later, clears the
                                                // loading state and restores tracking.
                                                @Override
                                                public void run() {
                                                    activity.getMainHandler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            buildScreenLayout();
                                                        }
                                                    }, 500);
                                                    mainActivity.setLoading(false);
                                                    consultActive = false;
                                                    SdkCore.trackingEnabled = true;

                                                }
                                            })
                                    .consultationId(consultId);
                            // The controller must exist before polling starts and before
                            // setupButtons attaches listeners to it.
                            controller = builder.build();
                            startWaitingRoomPolling();
                            setupButtons();
                            activity.refreshOverlay();
                            AppPreferences.Companion.peekInstance().setAppLockout(-1L);
                            startLocationRequest();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (activeOverlay != null) {
                                activeOverlay.onCancel();
                            }
                            resetConsultation(false);
                        }
                    });

                } else {
                    app.ui.Logger2.logError(this, "Error: videoAuthDetails missing info");
                    showConnectError();
                }
            } else {
                app.ui.Logger2.logError(this, "Error: videoAuthDetails not found ");
                showConnectError();
            }
        } else {
            app.ui.Logger2.logError(this, "Error: consultId not found ");
            showConnectError();
        }
    }

    /**
     * Stops status updates for the hidden screen and clears the active video flag and loading
     * state.
     */
    @Override
    public void onScreenHidden() {
        super.onScreenHidden();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(consultStatusReceiver);
        SdkCore.videoVisitActive = false;
        activity.setLoading(false);
    }

    /**
     * The configured exit button runs the exit actions and ends the video; every action, including
     * that one, is still passed on to the base handler.
     */
    @Override
    public void onAction(Action action, Field field) {
        if (exitButtonField != null && exitButtonField == field) {
            runExitActions();
            endVideo(null);
        }
        super.onAction(action, field);
    }

    public void attachActivity(MainActivity host) {
        activity = host;
    }

    /**
     * Marks the screen as ending before the session is ended; onEnded runs through finishVideo
     * once the controller has ended the session.
     */
    public void endCall(Runnable onEnded) {
        isEnding = true;
        endVideo(onEnded);
    }

    /**
     * Shows the progress overlay and turns off tracking, then asks the controller to end the
     * session; finishVideo runs from the controller's callback. With no controller the session is
     * not ended and finishVideo and the callback do not run.
     */
    public void endVideo(@Nullable final Runnable callback) {
        resetAccessibility();
        SdkCore.trackingEnabled = false;
        setProgressVisible(true);
        if (controller != null) {
            controller.endSession(new Runnable() {
                @Override
                public void run() {
                    finishVideo(callback);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.pauseSession();
        }
    }

    /**
     * Permissions are checked again on each resume: when granted the session resumes, when denied
     * the video ends.
     */
    @Override
    public void onResume() {
        super.onResume();
        ensurePermissions(new Runnable() {
            @Override
            public void run() {
                if (controller != null) {
                    controller.resumeSession();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                endVideo(null);
            }
        });
    }

    /**
     * With no controller, or with the preview already active, Back asks to leave; otherwise it
     * first starts the preview.
     */
    public void onBackPressed() {
        if (controller == null || controller.isPreviewActive()) {
            showExitDialog();
        } else {
            controller.startPreview();
        }
    }

    /**
     * Only direct children of the content layout that are app.ui FieldViews are refreshed; nothing
     * happens before the layout is built.
     */
    @Override
    public void refreshFields() {
        // Refresh child views of the content layout that support it
        if (contentLayout != null) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View child = contentLayout.getChildAt(i);
                if (child instanceof FieldView) {
                    ((FieldView) child).refresh();
                }
            }
        }
    }

    /**
     * Video publishing resumes only when the top screen has no modal left; the progress overlay
     * hides only when the dismissed screen matches the one opened here, or when either name is
     * null.
     */
    public void onModalDismissed(String screenName) {
        if (!mainActivity.rootController.getTopScreen().screenStackController.hasModal()) {
            if (controller != null) {
                controller.setPublishVideo(true);
            }
        }
        updateProgressVisibility(false, screenName);
    }
}
