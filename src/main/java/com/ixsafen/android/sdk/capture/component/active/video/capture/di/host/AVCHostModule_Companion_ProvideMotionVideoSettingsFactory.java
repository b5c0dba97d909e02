/*
 * Produces the SdkConfiguration.MotionCapture.MotionVideoSettings by passing the
 * IxsafenRemoteConfig to AVCHostModule.Companion.provideMotionVideoSettings and null-checking what
 * comes back. get() reads the config provider on each call, so the settings are derived from
 * whatever config instance that provider yields at that moment.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host;

import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig;
import com.ixsafen.api.client.data.SdkConfiguration;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AVCHostModule_Companion_ProvideMotionVideoSettingsFactory implements Factory<SdkConfiguration.MotionCapture.MotionVideoSettings> {
    private final Provider<IxsafenRemoteConfig> ixsafenRemoteConfigProvider;

    public AVCHostModule_Companion_ProvideMotionVideoSettingsFactory(
            Provider<IxsafenRemoteConfig> ixsafenRemoteConfigProvider) {
        this.ixsafenRemoteConfigProvider = ixsafenRemoteConfigProvider;
    }

    @Override
    public SdkConfiguration.MotionCapture.MotionVideoSettings get() {
        return provideMotionVideoSettings(ixsafenRemoteConfigProvider.get());
    }

    public static AVCHostModule_Companion_ProvideMotionVideoSettingsFactory create(
            Provider<IxsafenRemoteConfig> ixsafenRemoteConfigProvider) {
        return new AVCHostModule_Companion_ProvideMotionVideoSettingsFactory(ixsafenRemoteConfigProvider);
    }

    public static SdkConfiguration.MotionCapture.MotionVideoSettings provideMotionVideoSettings(
            IxsafenRemoteConfig ixsafenRemoteConfig) {
        // A null from the module makes checkNotNullFromProvides throw, so consumers can rely on a
        // non-null settings object.
        return Preconditions.checkNotNullFromProvides(AVCHostModule.Companion.provideMotionVideoSettings(ixsafenRemoteConfig));
    }
}
