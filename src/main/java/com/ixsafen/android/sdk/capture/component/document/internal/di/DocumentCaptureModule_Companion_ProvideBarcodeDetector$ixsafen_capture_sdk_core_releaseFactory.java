/*
 * Supplies a BarcodeDetector by calling DocumentCaptureModule.Companion.provideBarcodeDetector
 * with a Context and two lazily built candidate detectors, one from the Google provider and one
 * from the empty provider. Neither candidate is constructed by this class; it only hands them to
 * the module method.
 */
package com.ixsafen.android.sdk.capture.component.document.internal.di;

import android.content.Context;

import com.ixsafen.android.sdk.capture.detector.barcode.BarcodeDetector;
import dagger.Lazy;
import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentCaptureModule_Companion_ProvideBarcodeDetector$ixsafen_capture_sdk_core_releaseFactory implements Factory {
  private final Provider contextProvider;

  private final Provider barcodeDetectorGoogleProvider;

  private final Provider barcodeDetectorEmptyProvider;

  @Override
  public BarcodeDetector get() {
    // The Context provider is called at once, but each detector provider is wrapped in
    // DoubleCheck.lazy. A detector is built only when the module method calls get on its Lazy, and
    // then only once per Lazy. Fresh wrappers are made on every get, so a detector cached by one
    // call is not reused by the next.
    return provideBarcodeDetector$ixsafen_capture_sdk_core_release((Context) contextProvider.get(), DoubleCheck.lazy(barcodeDetectorGoogleProvider), DoubleCheck.lazy(barcodeDetectorEmptyProvider));
  }

  public DocumentCaptureModule_Companion_ProvideBarcodeDetector$ixsafen_capture_sdk_core_releaseFactory(
      Provider contextProvider, Provider barcodeDetectorGoogleProvider,
      Provider barcodeDetectorEmptyProvider) {
    this.contextProvider = contextProvider;
    this.barcodeDetectorGoogleProvider = barcodeDetectorGoogleProvider;
    this.barcodeDetectorEmptyProvider = barcodeDetectorEmptyProvider;
  }

  public static DocumentCaptureModule_Companion_ProvideBarcodeDetector$ixsafen_capture_sdk_core_releaseFactory create(
      Provider contextProvider, Provider barcodeDetectorGoogleProvider,
      Provider barcodeDetectorEmptyProvider) {
    return new DocumentCaptureModule_Companion_ProvideBarcodeDetector$ixsafen_capture_sdk_core_releaseFactory(contextProvider, barcodeDetectorGoogleProvider, barcodeDetectorEmptyProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module method returns null, so
   * callers never receive a null BarcodeDetector.
   */
  public static BarcodeDetector provideBarcodeDetector$ixsafen_capture_sdk_core_release(
      Context context, Lazy barcodeDetectorGoogle, Lazy barcodeDetectorEmpty) {
    return (BarcodeDetector) Preconditions.checkNotNullFromProvides(DocumentCaptureModule.Companion.provideBarcodeDetector(context, barcodeDetectorGoogle, barcodeDetectorEmpty));
  }
}
