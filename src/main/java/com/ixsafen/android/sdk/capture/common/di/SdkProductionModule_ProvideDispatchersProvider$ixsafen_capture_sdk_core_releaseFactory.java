package com.ixsafen.android.sdk.capture.common.di;

import com.ixsafen.android.sdk.capture.internal.util.DispatchersProvider;

import app.di.InstanceProvider;
import app.di.Preconditions;

public final class SdkProductionModule_ProvideDispatchersProvider$ixsafen_capture_sdk_core_releaseFactory implements InstanceProvider {

    @Override
    public DispatchersProvider get() {
        return provideDispatchersProvider$ixsafen_capture_sdk_core_release();
    }

    public static SdkProductionModule_ProvideDispatchersProvider$ixsafen_capture_sdk_core_releaseFactory create() {
        // Returns the shared holder instance, created lazily the first time InstanceHolder is
        // loaded.
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final SdkProductionModule_ProvideDispatchersProvider$ixsafen_capture_sdk_core_releaseFactory INSTANCE = new SdkProductionModule_ProvideDispatchersProvider$ixsafen_capture_sdk_core_releaseFactory();
    }

    public static DispatchersProvider provideDispatchersProvider$ixsafen_capture_sdk_core_release() {
        // Reads the singleton SdkProductionModule and rejects a null dispatchers provider before
        // it is injected.
        return (DispatchersProvider) Preconditions.requireNonNullResult(SdkProductionModule.INSTANCE.provideDispatchersProvider$ixsafen_capture_sdk_core_release());
    }
}
