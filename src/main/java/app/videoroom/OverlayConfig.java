/*
 * Runs a video call drawn over a host FrameLayout. The Builder wires in its settings, builds the
 * video-grid and control layers, connects an OpenTok session and keeps the screen awake. Once
 * connected, the local camera is published into a draggable preview. When the preview's renderer
 * resumes, the background fades in and the call buttons fan out in an arc around the preview, and
 * the preview's position sets the arc's angle. Remote streams are subscribed as they arrive and
 * shown as equal-height tiles. Session, publisher and subscriber events go to a VideoEventLogger
 * and stats collector until endSession or onSessionFailed tears everything down, and the logger is
 * released five seconds later.
 */
package app.videoroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.accessibility3.AccessibilityAnnouncer;
import app.accessibility3.ButtonAnnouncementDelegate;
import app.accessibility3.ComposedAccessibilityDelegate;
import app.accessibility3.VoiceAssistantCheck;
import app.format.FormatFunction;
import app.gl.LightnessUtils;
import com.gardafen.members.sdk.R;
import units.DimensionUtils;

import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public final class OverlayConfig {
    private Context context;
    private Session session;
    private SessionInfo sessionConfig;
    private FrameLayout rootLayout;
    private LinearLayout videoGrid;
    /**
     * Subscribers in arrival order; endSession walks this list to unsubscribe each one and remove
     * its tile.
     */
    private ArrayList<Subscriber> subscribers = new ArrayList<>();
    /**
     * Maps each remote stream to its subscriber so onStreamDropped can find the tile to remove;
     * kept in step with the list above.
     */
    private HashMap<Stream, Subscriber> streamSubscribers = new HashMap<>();
    private FrameLayout controlsLayer;
    private ViewGroup customOverlay;
    private VideoEventLogger listener;
    private CallButtonView uploadButton;
    private CallButtonView helpButton;
    private Publisher publisher;
    private PreviewRenderer previewRenderer;
    /**
     * Both values are in dp and are multiplied by density before use, e.g. 120dp at density 2
     * gives a 240px arc distance and 15dp a 30px margin.
     */
    private float previewSize = 120; // dp
    private float previewMargin = 15; // dp
    private float density;
    private ArrayList<CallButtonView> controlButtons = new ArrayList<>();
    private CallButtonView hangUpButton;
    private View.OnClickListener hangUpListener;
    private CallButtonView cameraSwitchButton;
    private CallButtonView muteButton;
    /**
     * Current local audio state. A mute tap pushes the new value to the publisher before flipping
     * this, and updateMuteButton reads it to pick the icon.
     */
    private boolean audioOn = true;
    private int accentColor;
    private Logger2 logger;
    private Handler handler;
    /**
     * Set after a camera cycle and cleared one second later through the handler; while it is true,
     * switch taps return early.
     */
    private boolean cameraSwitching;
    private FormatFunction uiHelper;
    private Runnable onDisposed;
    /**
     * Last root size seen by the layout listener, used to skip repeated layout passes when nothing
     * changed.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Set by endSession, startPreview and almost every tap or drag on the preview and buttons;
     * read only through isEnding.
     */
    private boolean ending;
    private Runnable onShowStart;
    private Runnable onFadedIn;
    private StatsCollector statsCollector;
    private UsageTimer participantTracker;
    /**
     * Shared by every instance. createPublisher hands this same array to the renderer's
     * lastPosition, so the renderer and later overlays see one object; setPreviewOffset swaps in a
     * new array for overlays whose publisher is created afterwards.
     */
    private static float[] previewOffset = {0, 0};

    /**
     * Only valid after the session connected and createPublisher ran; before that publisher is
     * null and this throws.
     */
    public int getPreviewViewId() {
        return publisher.getView().getId();
    }

    public void startPreview() {
        // Marks the overlay as ending and runs the same collapse animation used on preview taps
        // and drags, fading and shrinking the buttons.
        ending = true;
        shrinkPreview();
    }

    /**
     * Both lifecycle hooks do nothing once session is null, which happens after endSession,
     * onSessionFailed or a disconnect callback.
     */
    public void pauseSession() {
        if (session != null) {
            session.onPause();
        }
    }

    public void resumeSession() {
        if (session != null) {
            session.onResume();
        }
    }

    public void setHangUpListener(View.OnClickListener hangUpListener) {
        this.hangUpListener = hangUpListener;
    }

    /**
     * Only the first call takes effect; later calls return without replacing the listener. Needs
     * build to have run, since the button is added to controlsLayer. The button starts at alpha 0
     * and is appended to controlButtons, so it joins the arc layout and the fade and scale
     * animations from then on.
     */
    public void setHelpListener(View.OnClickListener onClickListener) {
        if (helpButton != null) { return; }
        helpButton = new CallButtonView(context, R.drawable.button_help);
        AccessibilityAnnouncer.attach(helpButton, uiHelper, "Help button.", this::isHelpAvailable);
        helpButton.setIconTint(accentColor);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the renderer reports expanded; otherwise the overlay is
                // marked ending before the caller's listener runs.
                if (previewRenderer.isExpanded()) { return; }
                ending = true;
                if (onClickListener != null) {
                    onClickListener.onClick(uploadButton);
                }
            }
        });
        controlsLayer.addView(helpButton);
        controlButtons.add(helpButton);
        helpButton.setAlpha(0);
    }

    /**
     * Does nothing until the session has connected and created the publisher.
     */
    public void setPublishVideo(boolean publish) {
        if (publisher != null) {
            publisher.setPublishVideo(publish);
        }
    }

    /**
     * Same pattern as the help button: the first call wins, the button starts invisible and is
     * appended to controlButtons so the arc animations move it.
     */
    public void setUploadListener(View.OnClickListener onClick) {
        if (uploadButton != null) { return; }
        uploadButton = new CallButtonView(context, R.drawable.button_upload);
        AccessibilityAnnouncer.attach(uploadButton, uiHelper, "Upload image button.", this::isUploadAvailable);
        uploadButton.setIconTint(accentColor);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the other buttons: ignored while the renderer reports expanded.
                if (previewRenderer.isExpanded()) { return; }
                ending = true;
                if (onClick != null) {
                    onClick.onClick(uploadButton);
                }
            }
        });
        controlsLayer.addView(uploadButton);
        controlButtons.add(uploadButton);
        uploadButton.setAlpha(0);
    }

    /**
     * Inserted at child index 0 of the root so it draws beneath the video grid and the controls;
     * endSession fades its alpha.
     */
    public void setCustomOverlay(ViewGroup overlay) {
        customOverlay = overlay;
        rootLayout.addView(customOverlay, 0);
    }

    /**
     * Reports what the participant tracker says about its limit; the tracker is fed by
     * stream-received and stream-dropped callbacks. False only if the tracker is missing.
     */
    public boolean isPreviewRequested() {
        return participantTracker != null && participantTracker.hasReachedLimit();
    }

    public boolean isPreviewActive() {
        return previewRenderer != null && previewRenderer.isExpanded();
    }

    public boolean isEnding() {
        return ending;
    }

    /**
     * Without a session the callback runs at once. Otherwise teardown is staged. Tiles are removed
     * and subscribers unsubscribed immediately, and a 400ms fade then runs the root background
     * from opaque white to transparent. Only when the fade ends are views cleared, capture
     * stopped, listeners detached, the publisher unpublished and the session disconnected before
     * onEnded runs.
     */
    public void endSession(Runnable onEnded) {
        if (session == null) {
            if (onEnded != null) {
                onEnded.run();
            }
            return;
        }
        setKeepScreenOn(false);
        // When the renderer is not expanded the button arc collapses first, so the controls shrink
        // while the background fades.
        if (previewRenderer != null && !previewRenderer.isExpanded()) {
            shrinkPreview();
        }
        ending = true;
        if (subscribers.size() > 0) {
            for (Subscriber subscriber : subscribers) {
                if (subscriber != null && subscriber.getView() != null) {
                    removeSubscriberView(subscriber.getView());
                    session.unsubscribe(subscriber);
                }
            }
        }
        if (previewRenderer != null) {
            previewRenderer.fadeOut();
        }
        // Background alpha runs 255 to 0, while the custom overlay fades three times faster. At
        // fraction 0.2 its alpha is 1 − 0.6 = 0.4, and it reaches 0 a third of the way in (about
        // 133ms), clamped there.
        ValueAnimator overlayFadeAnimator = ValueAnimator.ofInt(255, 0);
        overlayFadeAnimator.setDuration(400);
        overlayFadeAnimator.start();
        overlayFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (Integer) valueAnimator.getAnimatedValue();
                int color = Color.argb(alpha, 255, 255, 255);
                rootLayout.setBackgroundColor(color);
                float progress = valueAnimator.getAnimatedFraction() * 3;
                float cameraOpacity = 1.0f - progress;
                if (cameraOpacity < 0) {
                    cameraOpacity = 0;
                }
                if (customOverlay != null) {
                    customOverlay.setAlpha(cameraOpacity);
                }
            }
        });
        overlayFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (publisher != null) {
                    // Clearing the root and making it non-clickable lets touches reach the host's
                    // views again.
                    rootLayout.removeAllViews();
                    rootLayout.setBackgroundColor(0x00000000);
                    rootLayout.setClickable(false);
                    BaseVideoCapturer cameraCapturer = publisher.getCapturer();
                    if (cameraCapturer != null) {
                        cameraCapturer.stopCapture();
                    }
                    // Listeners are detached before unpublish and disconnect so late SDK callbacks
                    // no longer reach this overlay.
                    publisher.setPublisherListener(null);
                    publisher.setAudioLevelListener(null);
                    publisher.setCameraListener(null);
                    publisher.setAudioStatsListener(null);
                    publisher.setVideoStatsListener(null);
                }
                if (session != null) {
                    session.setSessionListener(null);
                    session.setReconnectionListener(null);
                    session.setArchiveListener(null);
                    session.setConnectionListener(null);
                    session.unpublish(publisher);
                    session.disconnect();
                }
                // With both nulled, later pause, resume, endSession and button taps skip the SDK
                // calls.
                publisher = null;
                session = null;
                // Releases the logger only after a delay, so events raised during disconnect can
                // still be reported.
                scheduleOverlayRemoval();
                if (onEnded != null) {
                    onEnded.run();
                }
            }
        });
    }

    /**
     * Collects settings for build, which creates and starts the overlay in one step, so every
     * value must be set first. sessionConfig is read at once for the JWT, key, id and token, and
     * rootLayout receives views. logger, uiHelper and onDisposed are later used without null
     * checks.
     */
    public static class Builder {
        private Context context;
        private FrameLayout rootLayout;
        private SessionInfo sessionConfig;
        private int accentColor;
        private Logger2 logger;
        private Runnable onDisposed;
        private Runnable onShowStart;
        private Runnable onFadedIn;
        private FormatFunction uiHelper;
        private VideoEventLogger.LogCallback logCallback;
        private long consultationId;

        public Builder(Context context) {
            this.context = context;
        }

        public OverlayConfig build() {
            OverlayConfig overlay = new OverlayConfig();
            overlay.context = context;
            overlay.rootLayout = rootLayout;
            overlay.sessionConfig = sessionConfig;
            overlay.accentColor = accentColor;
            overlay.logger = logger;
            overlay.uiHelper = uiHelper;
            overlay.onDisposed = onDisposed;
            overlay.onShowStart = onShowStart;
            overlay.onFadedIn = onFadedIn;
            // The no-argument Handler binds to the calling thread's Looper, so build must run on a
            // Looper thread, normally the main one. Camera-switch resets and the logger release
            // run there.
            overlay.handler = new Handler();
            overlay.listener = new VideoEventLogger(sessionConfig.getJwt(), logCallback);
            overlay.statsCollector = new StatsCollector(consultationId);
            overlay.participantTracker = new UsageTimer(logger);
            // Order matters: the layers must exist before connecting, because session callbacks
            // add the preview into controlsLayer and tiles into videoGrid; the screen stays on
            // until endSession or onSessionFailed clears it.
            overlay.createControls();
            overlay.connectSession();
            overlay.watchLayoutChanges();
            overlay.setKeepScreenOn(true);
            return overlay;
        }

        public Builder rootLayout(FrameLayout rootLayout) {
            this.rootLayout = rootLayout;
            return this;
        }
        public Builder accentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }
        public Builder consultationId(long consultationId) {
            this.consultationId = consultationId;
            return this;
        }
        public Builder onShowStartAndFadedIn(Runnable onShowStart, Runnable onFadedIn) {
            this.onShowStart = onShowStart;
            this.onFadedIn = onFadedIn;
            return this;
        }
        public Builder onDisposed(Runnable onDisposed) {
            this.onDisposed = onDisposed;
            return this;
        }
        public Builder uiHelper(FormatFunction uiHelper) {
            this.uiHelper = uiHelper;
            return this;
        }
        public Builder sessionConfig(SessionInfo sessionConfig) {
            this.sessionConfig = sessionConfig;
            return this;
        }
        public Builder logger(Logger2 logger) {
            this.logger = logger;
            return this;
        }
        public Builder logCallback(VideoEventLogger.LogCallback callback) {
            this.logCallback = callback;
            return this;
        }
    }

    /**
     * Affects only overlays whose publisher is created after this call; a renderer already created
     * keeps the array it was given.
     */
    public static void setPreviewOffset(float[] offset) {
        previewOffset = offset;
    }

    private OverlayConfig() {
    }

    /**
     * Replaces the tap-consuming listener set in createControls with null. Each layout change that
     * brings a new root size re-anchors the preview and re-lays the buttons. An unchanged size
     * returns early, so unrelated relayouts don't reset positions.
     */
    private void watchLayoutChanges() {
        rootLayout.setOnClickListener(null);
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (rootLayout.getWidth() == videoWidth && rootLayout.getHeight() == videoHeight) {
                    return;
                }
                videoWidth = rootLayout.getWidth();
                videoHeight = rootLayout.getHeight();
                movePublisherView(videoWidth, videoHeight);
            }
        });
    }

    /**
     * Skipped until the grid has been measured. Tiles use height 0 with weight 1, so in vertical
     * orientation they share the height evenly, e.g. two tiles in a 1000px grid get 500px each.
     */
    private void layoutControlsVertically() {
        if (videoGrid.getWidth() == 0 || videoGrid.getHeight() == 0) { return; }
        videoGrid.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Each tile is a FrameLayout holding the subscriber view plus an optional name label; the
     * whole tile whose direct child is the given view is removed, label included.
     */
    private void removeSubscriberView(View subscriberView) {
        for (int i = 0; i < videoGrid.getChildCount(); i++) {
            View subscriberFrame = videoGrid.getChildAt(i);
            if (subscriberFrame instanceof ViewGroup) {
                ViewGroup subscriberFrameGroup = (ViewGroup) subscriberFrame;
                for (int ii = 0; ii < subscriberFrameGroup.getChildCount(); ii++) {
                    if (subscriberFrameGroup.getChildAt(ii) == subscriberView) {
                        videoGrid.removeView(subscriberFrameGroup);
                    }
                }
            }
        }
    }

    /**
     * Moves the preview's top-left to width minus size and height minus size, the bottom-right
     * corner; e.g. a 1080×1920 root with a 240px preview gives translation (840, 1680). Buttons
     * are re-laid only when the renderer is not expanded, at the arc angle computed for that
     * corner.
     */
    private void movePublisherView(int videoWidth, int videoHeight) {
        if (publisher == null || previewRenderer == null || publisher.getView() == null) { return; }
        View publisherView = publisher.getView();
        publisherView.setTranslationX(videoWidth - previewRenderer.getSize());
        publisherView.setTranslationY(videoHeight - previewRenderer.getSize());
        layoutControlsVertically();
        if (!previewRenderer.isExpanded()) {
            float previewSizePx = previewSize * density;
            float spacing = controlSpacing();
            float arcDegrees = computeAngle();
            float arcRadius = computeRadius(arcDegrees, spacing);
            positionControlButtons(previewSizePx, arcRadius, spacing);
        }
    }

    /**
     * Reached through the renderer's resume callback. The background fades from transparent to
     * opaque white over 950ms, with onShowStart run before and onFadedIn after. The buttons are
     * created here too and start their own 950ms fly-in at the same time.
     */
    private void fadeInOverlay() {
        if (onShowStart != null) {
            onShowStart.run();
        }
        ValueAnimator overlayFadeAnimator = ValueAnimator.ofInt(0, 255);
        overlayFadeAnimator.setDuration(950);
        overlayFadeAnimator.start();
        overlayFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (Integer) valueAnimator.getAnimatedValue();
                int color = Color.argb(alpha, 255, 255, 255);
                rootLayout.setBackgroundColor(color);
            }
        });
        overlayFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onFadedIn != null) {
                    onFadedIn.run();
                }
            }
        });
        createHangUpAndButtons();
    }

    /**
     * The empty click listener makes the root consume taps. videoGrid is added before
     * controlsLayer, so the preview and buttons draw above remote video.
     */
    private void createControls() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes taps so they don't reach the views below the overlay
            }
        });
        videoGrid = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        videoGrid.setLayoutParams(params);
        rootLayout.addView(videoGrid);

        controlsLayer = new FrameLayout(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        controlsLayer.setLayoutParams(params2);
        rootLayout.addView(controlsLayer);
    }

    /**
     * Builds the call buttons in arc order: hang-up at index 0, camera switch at index 1 when
     * there is more than one camera, then any help or upload buttons already added, and mute last.
     * Every button starts at alpha 0 and is revealed by the fly-in.
     */
    private void createHangUpAndButtons() {
        hangUpButton = new CallButtonView(context, R.drawable.button_hangup);
        AccessibilityAnnouncer.attach(hangUpButton, uiHelper, "Hang up button.", this::isHangUpAvailable);
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previewRenderer.isExpanded()) { return; }
                logger.log(Logger2.LogLevel.INFO, "VideoRoomManager: hangup button tapped");
                ending = true;
                if (hangUpListener != null) {
                    hangUpListener.onClick(view);
                }
            }
        });
        controlsLayer.addView(hangUpButton);
        // Inserting at 0 keeps hang-up first in the arc and in screen-reader order even when help
        // or upload were added earlier.
        controlButtons.add(0, hangUpButton);
        hangUpButton.setAlpha(0);
        // The switch button exists only with more than one camera, so the button count and every
        // later index differ by device.
        if (Camera.getNumberOfCameras() > 1) {
            cameraSwitchButton = new CallButtonView(context, R.drawable.button_swap_camera);
            AccessibilityAnnouncer.attachWithState(cameraSwitchButton, uiHelper, "Switch camera button.", "Front camera displayed.", this::isSwitchAvailable);
            cameraSwitchButton.setIconTint(accentColor);
            cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (previewRenderer.isExpanded() || cameraSwitching) {
                        return;
                    }
                    logger.log(Logger2.LogLevel.INFO, "VideoRoomManager: switch button tapped");
                    ending = true;
                    rotateCameraButton(cameraSwitchButton);
                    if (publisher != null && publisher.getCapturer() != null) {
                        // cycleCamera runs on a new thread rather than the UI thread; the flag
                        // reset is posted to the handler one second later.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                publisher.cycleCamera();
                                cameraSwitching = true;
                                handler.postDelayed(() -> finishSwitch(), 1000);
                            }
                            private void finishSwitch() {
                                cameraSwitching = false;
                            }
                        }).start();
                    }
                }
            });
            controlsLayer.addView(cameraSwitchButton);
            controlButtons.add(1, cameraSwitchButton);
            cameraSwitchButton.setAlpha(0);
        }
        // Mute is appended to controlButtons before createBarButtons so it gets traversal links;
        // it is added to the layer only afterwards.
        int icon = audioOn ? R.drawable.button_mute : R.drawable.button_unmuted;
        muteButton = new CallButtonView(context, icon);
        controlButtons.add(muteButton);
        AccessibilityAnnouncer.attach(muteButton, uiHelper, "Mute button.", this::isMuteAvailable);
        // Indices are captured at this point, so buttons appended to controlButtons later get no
        // traversal links from here.
        createBarButtons();
        updateMuteButton();
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (previewRenderer.isExpanded()) { return; }
                logger.log(Logger2.LogLevel.INFO, "VideoRoomManager: mute button tapped");
                ending = true;
                // The publisher gets the new value first, then the local flag flips and the icon
                // follows; without a publisher a tap changes nothing.
                if (publisher != null) {
                    publisher.setPublishAudio(!audioOn);
                    audioOn = !audioOn;
                    updateMuteButton();
                }
            }
        });
        controlsLayer.addView(muteButton);
        muteButton.setAlpha(0);
        // Hardware layers stay on for the fly-in and are dropped back to none when it ends.
        setLayerTypeForControls(View.LAYER_TYPE_HARDWARE);
        density = context.getResources().getDisplayMetrics().density;
        float previewSizePx = previewSize * density;
        float controlSpacing = controlSpacing();
        // The fly-in uses a fixed 315 degrees rather than computeAngle; with four buttons at
        // spacing 38 the arc starts at 315 − 57 = 258.
        float initialAngle = 225 + 90;
        float arcRadius = computeRadius(initialAngle, controlSpacing);
        // The distance shrinks from five preview sizes to one, e.g. 1200px to 240px at density 2.
        // Meanwhile the start angle unwinds from 135 degrees past its resting value and alpha
        // rises from 0 to 1.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(previewSizePx * 5, previewSizePx);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1.1f));
        valueAnimator.setDuration(950);
        setLayerTypeForControls(View.LAYER_TYPE_HARDWARE);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Shadows the field of the same name; this is the animated distance in pixels.
                float previewSize = (float) animation.getAnimatedValue();
                float drawerFraction = 1.0f - animation.getAnimatedFraction();
                positionControlButtons(previewSize, arcRadius + drawerFraction * 135.0f, controlSpacing);
                setControlsAlphaAction(animation.getAnimatedFraction());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setLayerTypeForControls(View.LAYER_TYPE_NONE);
            }
        });
    }

    /**
     * Gives every button now in controlButtons a composed delegate that keeps its existing
     * delegate and adds traversal links to its neighbours.
     */
    private void createBarButtons() {
        for (int i = 0; i < controlButtons.size(); i++) {
            CallButtonView view = controlButtons.get(i);
            int index = i;
            ViewCompat.setAccessibilityDelegate(view,
                    new ComposedAccessibilityDelegate(ViewCompat.getAccessibilityDelegate(view), null, (v, info) -> linkAccessibilityOrder(index, v, info)));
        }
    }

    /**
     * Puts button i after i−1 and before i+1, reading controlButtons when the node info is built,
     * so a screen reader walks the buttons in arc order. The first and last buttons each get only
     * one link.
     */
    private Unit linkAccessibilityOrder(int i, View v, AccessibilityNodeInfoCompat info) {
        int topIndex = i - 1;
        if (topIndex >= 0) {
            info.setTraversalAfter(controlButtons.get(topIndex));
        }
        int downIndex = i + 1;
        if (downIndex < controlButtons.size()) {
            info.setTraversalBefore(controlButtons.get(downIndex));
        }
        return Unit.INSTANCE;
    }

    /**
     * Unmuted shows an accent-tinted icon on a transparent button. Muted inverts to a white icon
     * on an accent fill, with a lightness-adjusted pressed colour. Each change is announced when
     * the button has an announcer.
     */
    private void updateMuteButton() {
        AccessibilityAnnouncer announcer = ComposedAccessibilityDelegate.from(muteButton);
        if (audioOn) {
            muteButton.iconView.setImageResource(R.drawable.button_mute);
            muteButton.setIconTint(accentColor);
            muteButton.setButtonColor(Color.TRANSPARENT);
            muteButton.setPressedColor(Color.LTGRAY);
            if (announcer != null) { announcer.announce("Mute button."); }
        } else {
            muteButton.iconView.setImageResource(R.drawable.button_unmuted);
            muteButton.setIconTint(Color.WHITE);
            muteButton.setButtonColor(accentColor);
            muteButton.setPressedColor(LightnessUtils.adjustLightnessDefault(accentColor));
            if (announcer != null) { announcer.announce("Mute button, audio is muted."); }
        }
    }

    /**
     * Sets the renderer to not expanded, then animates 0 to 1 over 300ms. The buttons move outward
     * and their start angle shifts while they fade and shrink to nothing. Angle, radius and
     * spacing are computed once, from where the preview sits when this starts.
     */
    private void shrinkPreview() {
        if (previewRenderer != null) {
            previewRenderer.setExpanded(false);
        }
        float previewSizePx = previewSize * density;
        float previewMarginPx = previewMargin * density;
        float controlSpacing = controlSpacing();
        float arcDegrees = computeAngle();
        float arcRadius = computeRadius(arcDegrees, controlSpacing);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        setLayerTypeForControls(View.LAYER_TYPE_HARDWARE);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float drawerFraction = (float) animator.getAnimatedValue();
                updateCollapseProgress(drawerFraction, previewSizePx, previewMarginPx, controlSpacing, arcRadius);
            }
        });
    }

    /**
     * Shared by shrink (0→1) and expand (1→0). At fraction f the distance is size + margin·f, the
     * start angle arcRadius − 95f and the spacing +11f, with alpha and scale 1 − f. At f = 1 with
     * a 240px size and 30px margin, the buttons sit 270px out, invisible and at scale 0.
     */
    private void updateCollapseProgress(float fraction, float previewSizePx, float previewMarginPx, float controlSpacing, float arcRadius) {
        positionControlButtons(previewSizePx + previewMarginPx * fraction, arcRadius - 95 * fraction, controlSpacing + 11 * fraction);
        setControlsAlphaAction(1.0f - fraction);
        setControlsScale(1.0f - fraction);
    }

    private void setControlsAlphaAction(float alpha) {
        for (int i = 0; i < controlButtons.size(); i++) {
            controlButtons.get(i).setAlpha(alpha);
        }
    }

    private void setControlsScale(float scale) {
        for (int i = 0; i < controlButtons.size(); i++) {
            controlButtons.get(i).setScaleX(scale);
            controlButtons.get(i).setScaleY(scale);
        }
    }

    /**
     * Picks the arc's centre angle from where the preview's centre sits: corners get fixed
     * diagonals, the right side 270 and the left side 90. In positionControlButtons 270 places the
     * fan's middle left of the preview. The renderer size stands for both width and height, and a
     * 5dp margin widens the top and bottom bands.
     */
    private float computeAngle() {
        float buttonExteriorMargin = density * 5;
        float arcDegrees;
        float publisherViewWidth = previewRenderer.getSize();
        float publisherViewHalfWidth = publisherViewWidth / 2;
        float previewMidPointX = publisher.getView().getTranslationX() + publisherViewHalfWidth;
        float previewMidPointY = publisher.getView().getTranslationY() + publisherViewHalfWidth;
        float startArcPosition = 90;
        // Bottom band: the centre is within half a preview plus the margin of the root's bottom
        // edge.
        if (previewMidPointY > rootLayout.getHeight() - publisherViewHalfWidth - buttonExteriorMargin) {
            // At bottom
            if (previewMidPointX > rootLayout.getWidth() / 2.0f) {
                arcDegrees = 315;
            } else {
                arcDegrees = 45;
            }
        } else if (previewMidPointY < publisherViewHalfWidth + buttonExteriorMargin) {
            // At top
            if (previewMidPointX > rootLayout.getWidth() / 2.0f) {
                arcDegrees = 225;
            } else {
                // At left
                arcDegrees = 135;
            }
        } else if (previewMidPointX > rootLayout.getWidth() / 2.0f) {
            // At right
            arcDegrees = 270;
            // Near the top of the right side the angle eases down by half the overlap in dp. At
            // density 2 with a 240px preview and centre Y at 200px, the angle is 270 − (40 / 2 /
            // 2) = 260. Near the bottom it eases up the same way.
            if (previewMidPointY < publisherViewWidth) {
                arcDegrees = arcDegrees - ((publisherViewWidth - previewMidPointY) / density / 2);
            } else if (previewMidPointY > rootLayout.getHeight() - publisherViewWidth) {
                float bottomMargin = previewMidPointY - (rootLayout.getHeight() - publisherViewWidth);
                arcDegrees = arcDegrees + (bottomMargin / density / 2);
            }
        } else {
            // At left
            arcDegrees = startArcPosition;
            // The left side mirrors this: near the top the angle grows from 90, and near the
            // bottom it shrinks from 90.
            if (previewMidPointY < publisherViewWidth) {
                arcDegrees = arcDegrees + ((publisherViewWidth - previewMidPointY) / density / 2);
            } else if (previewMidPointY > rootLayout.getHeight() - publisherViewWidth) {
                float bottomMargin = previewMidPointY - (rootLayout.getHeight() - publisherViewWidth);
                arcDegrees = startArcPosition - (bottomMargin / density / 2);
            }
        }
        return arcDegrees;
    }

    /**
     * Runs from onConnected. Builds the renderer, whose resume callback starts the fade-in and the
     * buttons, then a Camera2Capturer and the publisher. It wires camera announcements plus drag
     * and tap handling on the preview, then puts the preview into controlsLayer and publishes.
     */
    private void createPublisher() {

        Runnable onResume = new Runnable() {
            @Override
            public void run() {
                fadeInOverlay();
            }
        };
        previewRenderer = new PreviewRenderer(context, onResume, logger);
        Publisher.Builder builder = new Publisher.Builder(context).renderer(previewRenderer);
        BaseVideoCapturer cameraCapturer = new Camera2Capturer(context);
        builder.capturer(cameraCapturer);
        publisher = builder.build();
        publisher.setPublisherListener(publisherListener);
        publisher.setPublishAudio(audioOn);
        publisher.setCameraListener(new Publisher.CameraListener() {
            @Override
            public void onCameraChanged(Publisher publisher, int i) {
                if (cameraSwitchButton == null) { return; }
                // Camera index 1 is announced as front, every other index as back.
                if (i == 1) {
                    ComposedAccessibilityDelegate.from(cameraSwitchButton).announceState("Front camera displayed.");
                } else {
                    ComposedAccessibilityDelegate.from(cameraSwitchButton).announceState("Back camera displayed.");
                }
            }

            @Override
            public void onCameraError(Publisher publisher, OpentokError opentokError) {
            }
        });
        // The same array object goes to the renderer, so whatever it stores there lands in the
        // shared static.
        previewRenderer.lastPosition = previewOffset;
        previewRenderer.dragStartListener = new Runnable() {
            @Override
            public void run() {
                ending = true;
                // collapse fully
                if (!previewRenderer.isExpanded()) {
                    shrinkPreview();
                }
            }
        };
        View publisherView = publisher.getView();
        ButtonAnnouncementDelegate.create(
                publisherView,
                uiHelper,
                "Video preview, what the provider sees. Double tap to reveal controls.",
                this::isPreviewAvailable
        );
        publisherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ending = true;
                // The branch follows the renderer's expanded flag at the moment of the tap.
                if (previewRenderer.isExpanded()) {
                    expandPreview();
                } else {
                    shrinkPreview();
                }
            }
        });
        // The preview shares controlsLayer with the buttons, which is why positionControlButtons
        // brings each button to front.
        controlsLayer.addView(publisherView);
        session.publish(publisher);
    }

    /**
     * Arc step in degrees: 38 for up to four buttons, 34 from five on.
     */
    private float controlSpacing() {
        return controlButtons.size() < 5 ? 38 : 34;
    }

    /**
     * Returns the first button's angle so the fan centres on arcDegrees: start = centre −
     * spacing·(n−1)/2. With 270 and four buttons at 38 that gives 213, placing buttons at 213,
     * 251, 289 and 327.
     */
    private float computeRadius(float arcDegrees, float controlSpacing) {
        return arcDegrees - (controlSpacing * (controlButtons.size() - 1) / 2.0f);
    }

    private void setLayerTypeForControls(int layerType) {
        for (int i = 0; i < controlButtons.size(); i++) {
            controlButtons.get(i).setLayerType(layerType, null);
        }
    }

    /**
     * Places each button's centre on a circle of radius previewSize around the preview's centre,
     * stepping the angle by spacing. The angle used is arcDegrees + 90 and the offset is
     * subtracted. So arcDegrees 270 (cos 1, sin 0) puts a button exactly previewSize to the left,
     * and 0 puts it previewSize above.
     */
    private void positionControlButtons(float previewSize, float arcDegrees, float spacing) {
        // Returns without moving anything before the publisher exists and after teardown.
        if (publisher == null || previewRenderer == null) { return; }
        float previewMidPointX = publisher.getView().getTranslationX() + previewRenderer.getSize() / 2.0f;
        float previewMidPointY = publisher.getView().getTranslationY() + previewRenderer.getSize() / 2.0f;
        float degreesInRadians = (float) (Math.PI / 180);
        density = context.getResources().getDisplayMetrics().density;
        float buttonDimension = CallButtonView.getButtonSize(context);
        for (int i = 0; i < controlButtons.size(); i++) {
            double angle = (90 + arcDegrees) * degreesInRadians;
            float xOff = (float) Math.cos(angle) * previewSize;
            float yOff = (float) Math.sin(angle) * previewSize;
            CallButtonView button = controlButtons.get(i);
            button.setTranslationX(previewMidPointX - buttonDimension / 2 - xOff);
            button.setTranslationY(previewMidPointY - buttonDimension / 2 - yOff);
            // Keeps each button drawn above the preview, which lives in the same layer.
            button.bringToFront();
            arcDegrees += spacing;
        }
    }

    /**
     * Spins the icon from 0 to −180 degrees in 250ms; each tap starts again from 0.
     */
    private void rotateCameraButton(CallButtonView button) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, -180.0f);
        valueAnimator.setDuration(250);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                button.iconView.setRotation((Float) valueAnimator.getAnimatedValue());
            }
        });
    }

    /**
     * Mirror of shrinkPreview. It sets expanded and runs the collapse progress from 1 back to 0 in
     * 300ms, so the buttons return to full size and alpha. Then it drops hardware layers and, with
     * touch exploration on, moves accessibility focus to hang-up.
     */
    private void expandPreview() {
        previewRenderer.setExpanded(true);
        float previewRadius = previewSize * density;
        float previewMarginPx = previewMargin * density;
        float controlSpacing = controlSpacing();
        float currentAngle = computeAngle();
        float arcRadius = computeRadius(currentAngle, controlSpacing);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        setLayerTypeForControls(View.LAYER_TYPE_HARDWARE);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = (float) animator.getAnimatedValue();
                updateCollapseProgress(fraction, previewRadius, previewMarginPx, controlSpacing, arcRadius);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setLayerTypeForControls(View.LAYER_TYPE_NONE);
                if (AccessibilityUtils.isTouchExplorationEnabled2(context) && hangUpButton != null) {
                    hangUpButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        });
    }

    /**
     * Builds the session from the configured key and id and sets every listener before connecting
     * with the token.
     */
    private void connectSession() {
        String apiKey = sessionConfig.getApiKey();
        String sessionId = sessionConfig.getSessionId();
        session = new Session.Builder(context, apiKey, sessionId).build();
        session.setSessionListener(new Session.SessionListener() {
            @Override
            public void onConnected(Session session) {
                logger.log(Logger2.LogLevel.INFO, "Session connected, session_id: " + session.getSessionId());
                if (listener != null) { listener.onSessionConnected(); }
                // Publishing waits until the session reports connected.
                createPublisher();
            }

            @Override
            public void onDisconnected(Session session) {
                logger.log(Logger2.LogLevel.INFO, "Session disconnected, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onSessionDisconnected();
                    listener.logStats(statsCollector);
                }
                // Clearing the field makes later pause, resume and endSession treat the session as
                // gone.
                OverlayConfig.this.session = null;
            }

            @Override
            public void onError(Session session, OpentokError opentokError) {
                logger.log(Logger2.LogLevel.ERR, "Session error code: " + opentokError.getErrorCode() + " ,msg: " + opentokError.getMessage());
                if (listener != null) { listener.onSessionError(); }
                // Any session error disposes the whole overlay through onSessionFailed.
                onSessionFailed();
            }

            @Override
            public void onStreamDropped(Session session, Stream stream) {
                logger.log(Logger2.LogLevel.INFO, "Session streamDropped, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onSessionStreamDestroyed();
                    // Stats and the tracker are updated first; a stream with no known subscriber
                    // returns after that, leaving the grid untouched.
                    statsCollector.stopStream(stream.getStreamId());
                }
                if (participantTracker != null) {
                    participantTracker.onUserDisconnected();
                }
                Subscriber subscriber = streamSubscribers.get(stream);
                if (subscriber == null) { return; }
                subscribers.remove(subscriber);
                streamSubscribers.remove(stream);
                removeSubscriberView(subscriber.getView());
                layoutControlsVertically();
            }

            @Override
            public void onStreamReceived(Session session, Stream stream) {
                logger.log(Logger2.LogLevel.INFO, "Session streamReceived, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onSessionStreamCreated();
                }
                // createSubscriber subscribes right away, but the tile only appears once video
                // data arrives.
                Subscriber subscriber = createSubscriber(stream);
                subscribers.add(subscriber);
                streamSubscribers.put(stream, subscriber);
                if (listener != null) {
                    // Stats are collected only while the logger is still alive.
                    statsCollector.addSubscriber(subscriber);
                }
                if (participantTracker != null) {
                    participantTracker.onUserConnected();
                }
            }
        });
        session.setReconnectionListener(new Session.ReconnectionListener() {
            @Override
            public void onReconnected(Session session) {
                logger.log(Logger2.LogLevel.INFO, "Session onReconnected, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onSessionReconnected();
                }
            }

            @Override
            public void onReconnecting(Session session) {
                logger.log(Logger2.LogLevel.INFO, "Session onReconnecting, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onSessionReconnecting();
                }
            }
        });
        session.setArchiveListener(new Session.ArchiveListener() {
            @Override
            public void onArchiveStarted(Session session, String s, String s1) {
                logger.log(Logger2.LogLevel.INFO, "Session onArchiveStarted, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onSessionArchiveStarted();
                }
            }

            @Override
            public void onArchiveStopped(Session session, String s) {
                logger.log(Logger2.LogLevel.INFO, "Session onArchiveStopped, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onSessionArchiveStopped();
                }
            }
        });
        session.setConnectionListener(new Session.ConnectionListener() {
            @Override
            public void onConnectionCreated(Session session, Connection connection) {
                logger.log(Logger2.LogLevel.INFO, "Session onConnectionCreated, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onConnectionCreated();
                }
            }

            @Override
            public void onConnectionDestroyed(Session session, Connection connection) {
                logger.log(Logger2.LogLevel.INFO, "Session onConnectionDestroyed, session_id: " + session.getSessionId());
                if (listener != null) {
                    listener.onConnectionDestroyed();
                }
            }
        });
        session.connect(sessionConfig.getToken());
    }

    private Subscriber createSubscriber(Stream stream) {
        final Subscriber subscriber = new Subscriber.Builder(context, stream).build();
        subscriber.setVideoListener(new SubscriberKit.VideoListener() {
            @Override
            public void onVideoDataReceived(SubscriberKit subscriberKit) {
                // The tile is built on video data: full width, height 0 with weight 1, so the grid
                // shares its height equally among tiles.
                subscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
                FrameLayout view = new FrameLayout(context);
                LinearLayout.LayoutParams subscriberLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                subscriberLayoutParams.weight = 1.0f;
                view.setLayoutParams(subscriberLayoutParams);
                view.addView(subscriber.getView());
                try {
                    // Connection data is parsed as JSON. A non-empty userName adds a white,
                    // centred label over the video. A parse failure is logged and the tile is
                    // still added without a label.
                    JSONObject json = new JSONObject(stream.getConnection().getData());
                    String userName = json.optString("userName");
                    if (!TextUtils.isEmpty(userName)) {
                        TextView textView = new TextView(context, null);
                        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        textView.setText(userName);
                        textView.setTextColor(Color.WHITE);
                        textView.setGravity(Gravity.CENTER);
                        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_opacity_gray));
                        int userNamePadding = DimensionUtils.getPixelSize(context, R.dimen.user_name_padding_horizontal);
                        int userNamePaddingVertical = DimensionUtils.getPixelSize(context, R.dimen.user_name_padding_vertical);
                        textView.setPadding(userNamePadding, userNamePaddingVertical, userNamePadding, userNamePaddingVertical);
                        view.addView(textView);
                    }
                } catch (JSONException e) {
                    logger.log(Logger2.LogLevel.ERR, "onVideoDataReceived, error: " + e.getMessage());
                }
                videoGrid.addView(view);
                layoutControlsVertically();
            }

            @Override
            public void onVideoDisableWarning(SubscriberKit subscriberKit) {
                logger.log(Logger2.LogLevel.INFO, "Subscriber onVideoDisableWarning, session_id: " + subscriberKit.getSession().getSessionId());
                if (listener != null) {
                    listener.onSubscriberVideoDisableWarning();
                }
            }

            @Override
            public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
                logger.log(Logger2.LogLevel.INFO, "Subscriber onVideoDisableWarningLifted, session_id: " + subscriberKit.getSession().getSessionId());
                if (listener != null) {
                    listener.onSubscriberVideoDisableWarningLifted();
                }
            }

            @Override
            public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
                logger.log(Logger2.LogLevel.INFO, "Subscriber onVideoDisabled, session_id: " + subscriberKit.getSession().getSessionId());
                if (listener != null) {
                    listener.onSubscriberVideoDisabled();
                }
            }

            @Override
            public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
                logger.log(Logger2.LogLevel.INFO, "Subscriber onVideoEnabled, session_id: " + subscriberKit.getSession().getSessionId());
                if (listener != null) {
                    listener.onSubscriberVideoEnabled();
                }
            }
        });
        // Subscribes right after the video listener is set; the subscriber, stream and stats
        // listeners are attached afterwards.
        session.subscribe(subscriber);
        subscriber.setSubscriberListener(new SubscriberKit.SubscriberListener() {
            @Override
            public void onConnected(SubscriberKit subscriberKit) {
                logger.log(Logger2.LogLevel.INFO, "Subscriber connected");
                if (listener != null) {
                    listener.onSubscriberConnected();
                }
            }

            @Override
            public void onDisconnected(SubscriberKit subscriberKit) {
                logger.log(Logger2.LogLevel.INFO, "Subscriber disconnected");
                if (listener != null) {
                    listener.onSubscriberDisconnected();
                }
            }

            @Override
            public void onError(SubscriberKit subscriberKit, OpentokError opentokError) {
                // A subscriber error tears down the whole overlay before the error is logged and
                // reported.
                onSessionFailed();
                logger.log(Logger2.LogLevel.ERR, "Subscriber error code: " + opentokError.getErrorCode() + " ,msg: " + opentokError.getMessage());
                if (listener != null) {
                    listener.onSubscriberError();
                }
            }
        });
        subscriber.setStreamListener(new SubscriberKit.StreamListener() {
            @Override
            public void onDisconnected(SubscriberKit subscriberKit) {
            }

            @Override
            public void onReconnected(SubscriberKit subscriberKit) {
                logger.log(Logger2.LogLevel.INFO, "Subscriber Stream onReconnected, session_id: " + subscriberKit.getSession().getSessionId());
                if (listener != null) {
                    listener.onSubscriberReconnected();
                }
            }
        });
        subscriber.setVideoStatsListener((subscriberKit, subscriberVideoStats) -> onSubscriberVideoStats(subscriberKit, subscriberVideoStats));
        subscriber.setAudioStatsListener((subscriberKit, subscriberAudioStats) -> onSubscriberAudioStats(subscriberKit, subscriberAudioStats));
        return subscriber;
    }

    /**
     * Stops capture, disconnects, clears the root and makes it pass touches through, then runs
     * onDisposed. onDisposed must have been set on the Builder because it is called without a null
     * check. The logger release waits five seconds, so error reports made right after this call
     * still reach it.
     */
    public void onSessionFailed() {
        setKeepScreenOn(false);
        if (publisher != null) {
            BaseVideoCapturer cameraCapturer = publisher.getCapturer();
            if (cameraCapturer != null) {
                cameraCapturer.stopCapture();
            }
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
        scheduleOverlayRemoval();
        rootLayout.removeAllViews();
        rootLayout.setBackgroundColor(0x00000000);
        rootLayout.setClickable(false);
        onDisposed.run();
    }

    /**
     * After five seconds quits the logger and nulls it. Every forward to the logger or stats
     * collector checks for null, so reporting stops from then on. A second scheduled run finds
     * null and returns.
     */
    private void scheduleOverlayRemoval() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) { return; }
                listener.quitSafely();
                listener = null;
            }
        }, 5000);
    }

    /**
     * Each availability check reads the voice assistant state at call time; they are handed to the
     * announcers as suppliers.
     */
    private Boolean isHelpAvailable() {
        return isVoiceAssistantEnabled(context);
    }

    private Boolean isUploadAvailable() {
        return isVoiceAssistantEnabled(context);
    }

    private Boolean isPreviewAvailable() {
        return isVoiceAssistantEnabled(context);
    }

    private Boolean isHangUpAvailable() {
        return isVoiceAssistantEnabled(context);
    }

    private Boolean isSwitchAvailable() {
        return isVoiceAssistantEnabled(context);
    }

    private Boolean isMuteAvailable() {
        return isVoiceAssistantEnabled(context);
    }

    /**
     * Only an Activity context has a window to flag; any other context leaves the screen-on state
     * untouched.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        // Keep screen awake when on call
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (keepScreenOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    private static boolean isVoiceAssistantEnabled(Context context) {
        return VoiceAssistantCheck.isEnabled(context);
    }

    /**
     * Created with the instance, before build fills the fields, but it reads them only when
     * callbacks fire.
     */
    private PublisherKit.PublisherListener publisherListener = new PublisherKit.PublisherListener() {
        @Override
        public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
            logger.log(Logger2.LogLevel.INFO, "Publisher streamCreated");
            if (listener != null) {
                listener.onPublisherStreamCreated();
                statsCollector.addPublisher(publisherKit);
                // Stats listeners are registered only if the logger exists when the stream is
                // created, and each one forwards only while the logger still exists.
                publisher.setAudioStatsListener((pk, audioStats) -> {
                    if (listener != null) {
                        statsCollector.onPublisherAudioStats(pk, audioStats);
                    }
                });
                publisher.setVideoStatsListener((pk, videoStats) -> {
                    if (listener != null) {
                        statsCollector.onPublisherVideoStats(pk, videoStats);
                    }
                });
            }
        }

        @Override
        public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
            logger.log(Logger2.LogLevel.INFO, "Publisher streamDestroyed");
            if (listener != null) {
                listener.onPublisherStreamDestroyed();
            }
        }

        @Override
        public void onError(PublisherKit publisherKit, OpentokError opentokError) {
            onSessionFailed();
            logger.log(Logger2.LogLevel.ERR, "Publisher error code: " + opentokError.getErrorCode() + " ,msg: " + opentokError.getMessage());
            if (listener != null) {
                listener.onPublisherError();
            }
        }
    };

    /**
     * Subscriber stats reach the collector only while the logger is alive.
     */
    private void onSubscriberVideoStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberVideoStats subscriberVideoStats) {
        if (listener != null) {
            statsCollector.onSubscriberVideoStats(subscriberKit, subscriberVideoStats);
        }
    }

    private void onSubscriberAudioStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberAudioStats subscriberAudioStats) {
        if (listener != null) {
            statsCollector.onSubscriberAudioStats(subscriberKit, subscriberAudioStats);
        }
    }
}
