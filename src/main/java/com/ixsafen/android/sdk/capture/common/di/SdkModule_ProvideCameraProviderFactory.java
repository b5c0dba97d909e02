/*
 * Supplies a ListenableFuture for the camera provider by passing the application context to
 * SdkModule.provideCameraProvider. The context comes from the injected provider. The factory holds
 * the module instance and the context provider, and each get call repeats both the context lookup
 * and the module call.
 */
package com.ixsafen.android.sdk.capture.common.di;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SdkModule_ProvideCameraProviderFactory implements Factory {
    private final SdkModule module;
    private final Provider applicationContextProvider;

    @Override
    public ListenableFuture get() {
        // The raw provider result is cast to Context, so that provider must yield one. A null
        // future from the module raises NullPointerException.
        return provideCameraProvider(this.module, (Context) this.applicationContextProvider.get());
    }

    public SdkModule_ProvideCameraProviderFactory(SdkModule sdkModule, Provider provider) {
        this.module = sdkModule;
        this.applicationContextProvider = provider;
    }

    public static SdkModule_ProvideCameraProviderFactory create(SdkModule sdkModule, Provider provider) {
        return new SdkModule_ProvideCameraProviderFactory(sdkModule, provider);
    }

    public static ListenableFuture provideCameraProvider(SdkModule sdkModule, Context context) {
        return (ListenableFuture) Preconditions.checkNotNullFromProvides(sdkModule.provideCameraProvider(context));
    }
}
