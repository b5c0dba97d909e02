/*
 * Supplies a FaceOnDocumentDetector by calling
 * DocumentCaptureModule.Companion.provideFaceOnDocumentDetector with a Context and two deferred
 * candidates, one from the Google provider and one from the empty provider. Building either
 * candidate is left to the module method, which receives them as Lazy values.
 */
package com.ixsafen.android.sdk.capture.component.document.internal.di;

import android.content.Context;

import com.ixsafen.android.sdk.capture.detector.face.FaceOnDocumentDetector;
import dagger.Lazy;
import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentCaptureModule_Companion_ProvideFaceOnDocumentDetector$ixsafen_capture_sdk_core_releaseFactory implements Factory {
  private final Provider contextProvider;

  private final Provider faceOnDocumentDetectorGoogleProvider;

  private final Provider faceOnDocumentDetectorEmptyProvider;

  @Override
  public FaceOnDocumentDetector get() {
    // Only contextProvider is called eagerly. The Google and empty providers are each wrapped by
    // DoubleCheck.lazy, which calls its provider on the first Lazy.get and caches the result for
    // later get calls on that same wrapper. If the module method never calls get on one of them,
    // that detector is never created. New wrappers are made on each call to this get, so nothing
    // is shared between the detectors it returns.
    return provideFaceOnDocumentDetector$ixsafen_capture_sdk_core_release((Context) contextProvider.get(), DoubleCheck.lazy(faceOnDocumentDetectorGoogleProvider), DoubleCheck.lazy(faceOnDocumentDetectorEmptyProvider));
  }

  public DocumentCaptureModule_Companion_ProvideFaceOnDocumentDetector$ixsafen_capture_sdk_core_releaseFactory(
      Provider contextProvider, Provider faceOnDocumentDetectorGoogleProvider,
      Provider faceOnDocumentDetectorEmptyProvider) {
    this.contextProvider = contextProvider;
    this.faceOnDocumentDetectorGoogleProvider = faceOnDocumentDetectorGoogleProvider;
    this.faceOnDocumentDetectorEmptyProvider = faceOnDocumentDetectorEmptyProvider;
  }

  public static DocumentCaptureModule_Companion_ProvideFaceOnDocumentDetector$ixsafen_capture_sdk_core_releaseFactory create(
      Provider contextProvider, Provider faceOnDocumentDetectorGoogleProvider,
      Provider faceOnDocumentDetectorEmptyProvider) {
    return new DocumentCaptureModule_Companion_ProvideFaceOnDocumentDetector$ixsafen_capture_sdk_core_releaseFactory(contextProvider, faceOnDocumentDetectorGoogleProvider, faceOnDocumentDetectorEmptyProvider);
  }

  /**
   * Static path that lets callers supply their own Context and Lazy values without a factory
   * instance.
   */
  public static FaceOnDocumentDetector provideFaceOnDocumentDetector$ixsafen_capture_sdk_core_release(
      Context context, Lazy faceOnDocumentDetectorGoogle, Lazy faceOnDocumentDetectorEmpty) {
    // The module's result is checked for null, and a null result becomes a NullPointerException
    // here instead of reaching the caller.
    return (FaceOnDocumentDetector) Preconditions.checkNotNullFromProvides(DocumentCaptureModule.Companion.provideFaceOnDocumentDetector(context, faceOnDocumentDetectorGoogle, faceOnDocumentDetectorEmpty));
  }
}
