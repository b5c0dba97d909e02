/*
 * Fills the injectable fields of an ActiveVideoCaptureFragment for Dagger. The constructor or
 * create stores ten raw Providers. injectMembers then calls get() on each Provider once and hands
 * the result to a matching static inject method, which assigns one fragment field. The static
 * methods write the fragment's fields directly, so those fields cannot be private. The static
 * methods can also be called on their own to set a single dependency.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view;

import com.ixsafen.android.sdk.capture.common.result.HapticFeedback;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.IxsafenCameraController;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util.SurfaceSizeProvider;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util.AvcTimer;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.ActiveVideoCaptureViewModelImpl;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.headturn.HeadTurnGuidanceViewModel;
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics;
import com.ixsafen.android.sdk.capture.internal.service.AnnouncementService;
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ActiveVideoCaptureFragment_MembersInjector implements MembersInjector {
    /**
     * Fields are declared alphabetically, but they are filled in the constructor in a different
     * order. Only the constructor's parameter order matters to callers.
     */
    private final Provider analyticsProvider;
    private final Provider announcementServiceProvider;
    private final Provider cameraControllerProvider;
    /**
     * Both timer fields hold AvcTimer providers, so the types alone cannot tell them apart.
     */
    private final Provider delayStartRecordingTimerProvider;
    private final Provider delayTimerProvider;
    private final Provider hapticFeedbackProvider;
    private final Provider headTurnGuidanceViewModelProvider;
    private final Provider schedulersProvider;
    private final Provider surfaceSizeProvider;
    private final Provider viewModelFactoryProvider;

    /**
     * This bridge serves the raw MembersInjector interface. The cast throws ClassCastException if
     * anything other than an ActiveVideoCaptureFragment is passed.
     */
    public void injectMembers(Object obj) {
        injectMembers((ActiveVideoCaptureFragment) obj);
    }

    /**
     * Parameters must arrive in this order: surface size, camera controller, head-turn guidance,
     * schedulers, analytics, haptics, start-recording timer, delay timer, announcements,
     * view-model factory. Because the Providers are raw, a misordered argument still compiles. It
     * then fails at the cast in injectMembers, except when provider7 and provider8 are swapped:
     * both yield AvcTimer, so the two timers would be silently exchanged.
     */
    public ActiveVideoCaptureFragment_MembersInjector(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7, Provider provider8, Provider provider9, Provider provider10) {
        this.surfaceSizeProvider = provider;
        this.cameraControllerProvider = provider2;
        this.headTurnGuidanceViewModelProvider = provider3;
        this.schedulersProvider = provider4;
        this.analyticsProvider = provider5;
        this.hapticFeedbackProvider = provider6;
        this.delayStartRecordingTimerProvider = provider7;
        this.delayTimerProvider = provider8;
        this.announcementServiceProvider = provider9;
        this.viewModelFactoryProvider = provider10;
    }

    /**
     * The arguments are passed straight to the constructor in the same order, so the ordering rule
     * above applies here too.
     */
    public static MembersInjector create(Provider provider, Provider provider2, Provider provider3, Provider provider4, Provider provider5, Provider provider6, Provider provider7, Provider provider8, Provider provider9, Provider provider10) {
        return new ActiveVideoCaptureFragment_MembersInjector(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10);
    }

    /**
     * Each field gets a value from its own provider's get(), once per call, in the constructor's
     * order. Calling this twice may replace every field with a new object, depending on how each
     * provider is scoped. No null check is made, so a null from a provider is stored as it is.
     */
    public void injectMembers(ActiveVideoCaptureFragment activeVideoCaptureFragment) {
        injectSurfaceSizeProvider(activeVideoCaptureFragment, (SurfaceSizeProvider) this.surfaceSizeProvider.get());
        injectCameraController(activeVideoCaptureFragment, (IxsafenCameraController) this.cameraControllerProvider.get());
        injectHeadTurnGuidanceViewModel(activeVideoCaptureFragment, (HeadTurnGuidanceViewModel) this.headTurnGuidanceViewModelProvider.get());
        injectSchedulersProvider(activeVideoCaptureFragment, (SchedulersProvider) this.schedulersProvider.get());
        injectAnalytics(activeVideoCaptureFragment, (IxsafenAnalytics) this.analyticsProvider.get());
        injectHapticFeedback(activeVideoCaptureFragment, (HapticFeedback) this.hapticFeedbackProvider.get());
        // The two AvcTimer fields come from separate providers. If those providers are backed by
        // AvcTimer_Factory, the fragment holds two independent timers.
        injectDelayStartRecordingTimer(activeVideoCaptureFragment, (AvcTimer) this.delayStartRecordingTimerProvider.get());
        injectDelayTimer(activeVideoCaptureFragment, (AvcTimer) this.delayTimerProvider.get());
        injectAnnouncementService(activeVideoCaptureFragment, (AnnouncementService) this.announcementServiceProvider.get());
        injectViewModelFactory(activeVideoCaptureFragment, (ActiveVideoCaptureViewModelImpl.Factory) this.viewModelFactoryProvider.get());
    }

    /**
     * Each static injector overwrites its field unconditionally, discarding any earlier value.
     */
    public static void injectSurfaceSizeProvider(ActiveVideoCaptureFragment activeVideoCaptureFragment, SurfaceSizeProvider surfaceSizeProvider2) {
        activeVideoCaptureFragment.surfaceSizeProvider = surfaceSizeProvider2;
    }

    public static void injectCameraController(ActiveVideoCaptureFragment activeVideoCaptureFragment, IxsafenCameraController ixsafenCameraController) {
        activeVideoCaptureFragment.cameraController = ixsafenCameraController;
    }

    public static void injectHeadTurnGuidanceViewModel(ActiveVideoCaptureFragment activeVideoCaptureFragment, HeadTurnGuidanceViewModel headTurnGuidanceViewModel) {
        activeVideoCaptureFragment.headTurnGuidanceViewModel = headTurnGuidanceViewModel;
    }

    public static void injectSchedulersProvider(ActiveVideoCaptureFragment activeVideoCaptureFragment, SchedulersProvider schedulersProvider2) {
        activeVideoCaptureFragment.schedulersProvider = schedulersProvider2;
    }

    public static void injectAnalytics(ActiveVideoCaptureFragment activeVideoCaptureFragment, IxsafenAnalytics ixsafenAnalytics) {
        activeVideoCaptureFragment.analytics = ixsafenAnalytics;
    }

    public static void injectHapticFeedback(ActiveVideoCaptureFragment activeVideoCaptureFragment, HapticFeedback hapticFeedback) {
        activeVideoCaptureFragment.hapticFeedback = hapticFeedback;
    }

    /**
     * This assigns delayStartRecordingTimer and only that field. It is the one set from provider7
     * in the constructor.
     */
    public static void injectDelayStartRecordingTimer(ActiveVideoCaptureFragment activeVideoCaptureFragment, AvcTimer avcTimer) {
        activeVideoCaptureFragment.delayStartRecordingTimer = avcTimer;
    }

    /**
     * This assigns delayTimer, which is set from provider8. Keep it distinct from the
     * start-recording timer above.
     */
    public static void injectDelayTimer(ActiveVideoCaptureFragment activeVideoCaptureFragment, AvcTimer avcTimer) {
        activeVideoCaptureFragment.delayTimer = avcTimer;
    }

    public static void injectAnnouncementService(ActiveVideoCaptureFragment activeVideoCaptureFragment, AnnouncementService announcementService) {
        activeVideoCaptureFragment.announcementService = announcementService;
    }

    /**
     * The fragment receives the view-model factory, not a view model, so it decides when to create
     * the view model.
     */
    public static void injectViewModelFactory(ActiveVideoCaptureFragment activeVideoCaptureFragment, ActiveVideoCaptureViewModelImpl.Factory factory) {
        activeVideoCaptureFragment.viewModelFactory = factory;
    }
}
