/*
 * Supplies an ML Kit BarcodeScanner from
 * DocumentCaptureModule.Companion.provideMlKitBarcodeScanner, which takes no inputs. get calls
 * that method anew each time, so no scanner is cached here. create returns one factory instance
 * kept in a holder class that the JVM initializes on first access.
 */
package com.ixsafen.android.sdk.capture.component.document.internal.di;

import com.google.mlkit.vision.barcode.BarcodeScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DocumentCaptureModule_Companion_ProvideMlKitBarcodeScanner$ixsafen_capture_sdk_core_releaseFactory implements Factory {
  @Override
  public BarcodeScanner get() {
    return provideMlKitBarcodeScanner$ixsafen_capture_sdk_core_release();
  }

  public static DocumentCaptureModule_Companion_ProvideMlKitBarcodeScanner$ixsafen_capture_sdk_core_releaseFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static BarcodeScanner provideMlKitBarcodeScanner$ixsafen_capture_sdk_core_release() {
    // A null result from the module method raises NullPointerException instead of being returned.
    return (BarcodeScanner) Preconditions.checkNotNullFromProvides(DocumentCaptureModule.Companion.provideMlKitBarcodeScanner());
  }

  private static final class InstanceHolder {
    private static final DocumentCaptureModule_Companion_ProvideMlKitBarcodeScanner$ixsafen_capture_sdk_core_releaseFactory INSTANCE = new DocumentCaptureModule_Companion_ProvideMlKitBarcodeScanner$ixsafen_capture_sdk_core_releaseFactory();
  }
}
