/*
 * Supplies an MRZDetector by calling DocumentCaptureViewModule.Companion.provideMRZDetector with a
 * Context and two candidate detectors, from the Google provider and the empty provider, each
 * wrapped as a Lazy. Which candidate gets built is decided inside that module method, not here.
 */
package com.ixsafen.android.sdk.capture.component.document.internal.di;

import android.content.Context;

import com.ixsafen.android.sdk.capture.detector.mrz.MRZDetector;
import dagger.Lazy;
import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentCaptureViewModule_Companion_ProvideMRZDetector$ixsafen_capture_sdk_core_releaseFactory implements Factory {
  private final Provider contextProvider;

  private final Provider mrzDetectorGoogleProvider;

  private final Provider mrzDetectorEmptyProvider;

  @Override
  public MRZDetector get() {
    // The Context is fetched immediately, while DoubleCheck.lazy defers each detector provider
    // until get is called on its wrapper and then keeps that one result. Each call to this get
    // makes new wrappers, so two calls can build two separate detectors.
    return provideMRZDetector$ixsafen_capture_sdk_core_release((Context) contextProvider.get(), DoubleCheck.lazy(mrzDetectorGoogleProvider), DoubleCheck.lazy(mrzDetectorEmptyProvider));
  }

  public DocumentCaptureViewModule_Companion_ProvideMRZDetector$ixsafen_capture_sdk_core_releaseFactory(
      Provider contextProvider, Provider mrzDetectorGoogleProvider,
      Provider mrzDetectorEmptyProvider) {
    this.contextProvider = contextProvider;
    this.mrzDetectorGoogleProvider = mrzDetectorGoogleProvider;
    this.mrzDetectorEmptyProvider = mrzDetectorEmptyProvider;
  }

  public static DocumentCaptureViewModule_Companion_ProvideMRZDetector$ixsafen_capture_sdk_core_releaseFactory create(
      Provider contextProvider, Provider mrzDetectorGoogleProvider,
      Provider mrzDetectorEmptyProvider) {
    return new DocumentCaptureViewModule_Companion_ProvideMRZDetector$ixsafen_capture_sdk_core_releaseFactory(contextProvider, mrzDetectorGoogleProvider, mrzDetectorEmptyProvider);
  }

  public static MRZDetector provideMRZDetector$ixsafen_capture_sdk_core_release(Context context,
      Lazy mrzDetectorGoogle, Lazy mrzDetectorEmpty) {
    // checkNotNullFromProvides turns a null return from the module method into a
    // NullPointerException, so this method never returns null.
    return (MRZDetector) Preconditions.checkNotNullFromProvides(DocumentCaptureViewModule.Companion.provideMRZDetector(context, mrzDetectorGoogle, mrzDetectorEmpty));
  }
}
