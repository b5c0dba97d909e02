/*
 * Gives Dagger the ML Kit BarcodeScanner built by SdkModule.provideMlKitBarcodeScanner. The
 * factory holds only the module passed to create or to the constructor, and it caches nothing
 * itself. Every get call asks the module again.
 */
package com.ixsafen.android.sdk.capture.common.di;

import com.google.mlkit.vision.barcode.BarcodeScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideMlKitBarcodeScanner$ixsafen_capture_sdk_core_releaseFactory implements Factory {
    private final SdkModule module;

    @Override
    public BarcodeScanner get() {
        return provideMlKitBarcodeScanner$ixsafen_capture_sdk_core_release(this.module);
    }

    public SdkModule_ProvideMlKitBarcodeScanner$ixsafen_capture_sdk_core_releaseFactory(SdkModule sdkModule) {
        this.module = sdkModule;
    }

    public static SdkModule_ProvideMlKitBarcodeScanner$ixsafen_capture_sdk_core_releaseFactory create(SdkModule sdkModule) {
        return new SdkModule_ProvideMlKitBarcodeScanner$ixsafen_capture_sdk_core_releaseFactory(sdkModule);
    }

    public static BarcodeScanner provideMlKitBarcodeScanner$ixsafen_capture_sdk_core_release(SdkModule sdkModule) {
        // This static entry point works without a factory instance. A null scanner from the module
        // raises NullPointerException instead of being returned.
        return (BarcodeScanner) Preconditions.checkNotNullFromProvides(sdkModule.provideMlKitBarcodeScanner());
    }
}
