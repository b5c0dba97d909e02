/*
 * Provides the DispatchersProvider from the SdkProductionModule singleton. The factory takes no
 * inputs, so create returns one shared, lazily built instance. get forwards to the static provide
 * method, which rejects a null result with NullPointerException.
 */
package com.ixsafen.android.sdk.capture.common.di;

import com.ixsafen.android.sdk.capture.internal.util.DispatchersProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkProductionModule_ProvideDispatchersProvider$ixsafen_capture_sdk_core_releaseFactory implements Factory {

    @Override
    public DispatchersProvider get() {
        return provideDispatchersProvider$ixsafen_capture_sdk_core_release();
    }

    public static SdkProductionModule_ProvideDispatchersProvider$ixsafen_capture_sdk_core_releaseFactory create() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * This class is initialized only when INSTANCE is first read, so the JVM builds the factory
     * lazily and thread-safely without explicit locking.
     */
    private static final class InstanceHolder {
        private static final SdkProductionModule_ProvideDispatchersProvider$ixsafen_capture_sdk_core_releaseFactory INSTANCE = new SdkProductionModule_ProvideDispatchersProvider$ixsafen_capture_sdk_core_releaseFactory();
    }

    public static DispatchersProvider provideDispatchersProvider$ixsafen_capture_sdk_core_release() {
        return (DispatchersProvider) Preconditions.checkNotNullFromProvides(SdkProductionModule.INSTANCE.provideDispatchersProvider());
    }
}
