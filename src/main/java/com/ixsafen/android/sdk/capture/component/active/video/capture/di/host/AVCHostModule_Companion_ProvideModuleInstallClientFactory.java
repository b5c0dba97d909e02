/*
 * Turns an Android Context into a ModuleInstallClient by passing it to
 * AVCHostModule.Companion.provideModuleInstallClient and null-checking the result.
 * ModuleInstallClient is also the type that the face detection availability factory takes as
 * input.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host;

import android.content.Context;

import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AVCHostModule_Companion_ProvideModuleInstallClientFactory implements Factory<ModuleInstallClient> {
    private final Provider<Context> contextProvider;

    public AVCHostModule_Companion_ProvideModuleInstallClientFactory(
            Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ModuleInstallClient get() {
        // The Context is fetched from its provider on every get(), and no client is cached here.
        return provideModuleInstallClient(contextProvider.get());
    }

    public static AVCHostModule_Companion_ProvideModuleInstallClientFactory create(
            Provider<Context> contextProvider) {
        return new AVCHostModule_Companion_ProvideModuleInstallClientFactory(contextProvider);
    }

    public static ModuleInstallClient provideModuleInstallClient(Context context) {
        return Preconditions.checkNotNullFromProvides(AVCHostModule.Companion.provideModuleInstallClient(context));
    }
}
