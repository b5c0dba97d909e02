/*
 * Builds ActiveVideoCaptureViewModelImpl objects from thirteen injected dependencies plus one
 * caller-supplied boolean. The constructor only stores one Provider per dependency. Each
 * get(isEnabled) call then asks every provider for a value, casts it to its concrete type and
 * passes it to newInstance together with the flag. Values are requested anew on every get, so each
 * view model receives whatever its providers hand out at that moment. The class does not implement
 * Dagger's Factory, whose get takes no arguments. ActiveVideoCaptureViewModelImpl_Factory_Impl
 * exposes it through ActiveVideoCaptureViewModelImpl.Factory instead.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel;

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.IxsafenCameraController;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.FaceDetectorAvc;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util.AvcTimer;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.util.OvalRect;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.headturn.HeadTurnGuidanceViewModel;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentFeedbackAccessibilityMapper;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentFeedbackMapper;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.mapper.ToFaceAlignmentMapper;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.AudioFocusHelper;
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.util.MicAvailabilityHelper;
import com.ixsafen.android.sdk.capture.internal.analytics.inhouse.IxsafenAnalytics;
import com.ixsafen.android.sdk.capture.internal.service.AnnouncementService;
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider;
import javax.inject.Provider;

public final class ActiveVideoCaptureViewModelImpl_Factory {
  /**
   * All providers are raw-typed, so each value arrives as Object and is cast inside get. A
   * provider of the wrong type is not noticed when the factory is built; it fails with
   * ClassCastException on the first get.
   */
  private final Provider ovalRectProvider;

  private final Provider faceDetectorProvider;

  private final Provider cameraControllerProvider;

  private final Provider faceAlignmentTimerProvider;

  private final Provider headTurnGuidanceViewModelProvider;

  private final Provider toFaceAlignmentMapperProvider;

  private final Provider toFaceAlignmentFeedbackMapperProvider;

  private final Provider toFaceAlignmentFeedbackAccessibilityMapperProvider;

  private final Provider announcementServiceProvider;

  private final Provider analyticsProvider;

  /**
   * This field shares its name with the SchedulersProvider type it yields. In get,
   * schedulersProvider.get() returns a SchedulersProvider, not another Provider.
   */
  private final Provider schedulersProvider;

  private final Provider micAvailabilityHelperProvider;

  private final Provider audioFocusHelperProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is created until get runs.
   * Every parameter has the same type, Provider, so swapping two arguments still compiles and only
   * shows up as a ClassCastException in get.
   */
  public ActiveVideoCaptureViewModelImpl_Factory(Provider ovalRectProvider,
      Provider faceDetectorProvider, Provider cameraControllerProvider,
      Provider faceAlignmentTimerProvider, Provider headTurnGuidanceViewModelProvider,
      Provider toFaceAlignmentMapperProvider, Provider toFaceAlignmentFeedbackMapperProvider,
      Provider toFaceAlignmentFeedbackAccessibilityMapperProvider,
      Provider announcementServiceProvider, Provider analyticsProvider,
      Provider schedulersProvider, Provider micAvailabilityHelperProvider,
      Provider audioFocusHelperProvider) {
    this.ovalRectProvider = ovalRectProvider;
    this.faceDetectorProvider = faceDetectorProvider;
    this.cameraControllerProvider = cameraControllerProvider;
    this.faceAlignmentTimerProvider = faceAlignmentTimerProvider;
    this.headTurnGuidanceViewModelProvider = headTurnGuidanceViewModelProvider;
    this.toFaceAlignmentMapperProvider = toFaceAlignmentMapperProvider;
    this.toFaceAlignmentFeedbackMapperProvider = toFaceAlignmentFeedbackMapperProvider;
    this.toFaceAlignmentFeedbackAccessibilityMapperProvider = toFaceAlignmentFeedbackAccessibilityMapperProvider;
    this.announcementServiceProvider = announcementServiceProvider;
    this.analyticsProvider = analyticsProvider;
    this.schedulersProvider = schedulersProvider;
    this.micAvailabilityHelperProvider = micAvailabilityHelperProvider;
    this.audioFocusHelperProvider = audioFocusHelperProvider;
  }

  /**
   * Static equivalent of the constructor. It caches nothing, so each call yields a separate
   * factory holding the given providers.
   */
  public static ActiveVideoCaptureViewModelImpl_Factory create(Provider ovalRectProvider,
      Provider faceDetectorProvider, Provider cameraControllerProvider,
      Provider faceAlignmentTimerProvider, Provider headTurnGuidanceViewModelProvider,
      Provider toFaceAlignmentMapperProvider, Provider toFaceAlignmentFeedbackMapperProvider,
      Provider toFaceAlignmentFeedbackAccessibilityMapperProvider,
      Provider announcementServiceProvider, Provider analyticsProvider,
      Provider schedulersProvider, Provider micAvailabilityHelperProvider,
      Provider audioFocusHelperProvider) {
    return new ActiveVideoCaptureViewModelImpl_Factory(ovalRectProvider, faceDetectorProvider, cameraControllerProvider, faceAlignmentTimerProvider, headTurnGuidanceViewModelProvider, toFaceAlignmentMapperProvider, toFaceAlignmentFeedbackMapperProvider, toFaceAlignmentFeedbackAccessibilityMapperProvider, announcementServiceProvider, analyticsProvider, schedulersProvider, micAvailabilityHelperProvider, audioFocusHelperProvider);
  }

  /**
   * Builds the view model directly from ready values without touching any provider. The parameter
   * order mirrors the view model's constructor, with isEnabled last.
   */
  public static ActiveVideoCaptureViewModelImpl newInstance(OvalRect ovalRect,
      FaceDetectorAvc faceDetector, IxsafenCameraController cameraController,
      AvcTimer faceAlignmentTimer, HeadTurnGuidanceViewModel headTurnGuidanceViewModel,
      ToFaceAlignmentMapper toFaceAlignmentMapper,
      ToFaceAlignmentFeedbackMapper toFaceAlignmentFeedbackMapper,
      ToFaceAlignmentFeedbackAccessibilityMapper toFaceAlignmentFeedbackAccessibilityMapper,
      AnnouncementService announcementService, IxsafenAnalytics analytics,
      SchedulersProvider schedulersProvider, MicAvailabilityHelper micAvailabilityHelper,
      AudioFocusHelper audioFocusHelper, boolean isEnabled) {
    // No null checks run here: each value, including any null from a provider, is passed straight
    // to the view model's constructor.
    return new ActiveVideoCaptureViewModelImpl(ovalRect, faceDetector, cameraController, faceAlignmentTimer, headTurnGuidanceViewModel, toFaceAlignmentMapper, toFaceAlignmentFeedbackMapper, toFaceAlignmentFeedbackAccessibilityMapper, announcementService, analytics, schedulersProvider, micAvailabilityHelper, audioFocusHelper, isEnabled);
  }

  /**
   * Java evaluates arguments left to right, so the thirteen providers are called in field order,
   * ovalRect first and audioFocusHelper last, and any creation side effects happen in that order.
   * The flag is forwarded unchanged. For example, get(true) yields a view model built with
   * isEnabled true, and a second get(false) asks every provider again instead of reusing the first
   * call's values.
   */
  public ActiveVideoCaptureViewModelImpl get(boolean isEnabled) {
    return newInstance((OvalRect) ovalRectProvider.get(), (FaceDetectorAvc) faceDetectorProvider.get(), (IxsafenCameraController) cameraControllerProvider.get(), (AvcTimer) faceAlignmentTimerProvider.get(), (HeadTurnGuidanceViewModel) headTurnGuidanceViewModelProvider.get(), (ToFaceAlignmentMapper) toFaceAlignmentMapperProvider.get(), (ToFaceAlignmentFeedbackMapper) toFaceAlignmentFeedbackMapperProvider.get(), (ToFaceAlignmentFeedbackAccessibilityMapper) toFaceAlignmentFeedbackAccessibilityMapperProvider.get(), (AnnouncementService) announcementServiceProvider.get(), (IxsafenAnalytics) analyticsProvider.get(), (SchedulersProvider) schedulersProvider.get(), (MicAvailabilityHelper) micAvailabilityHelperProvider.get(), (AudioFocusHelper) audioFocusHelperProvider.get(), isEnabled);
  }
}
