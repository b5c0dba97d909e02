/*
 * get() asks the IxsafenFetcher provider for a fetcher and hands it to
 * AVCHostModule.Companion.provideMotionApi, whose return value must be non-null.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host;

import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.MotionApi;
import com.ixsafen.api.client.IxsafenFetcher;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides MotionApi on top of the shared IxsafenFetcher.
 */
public final class AVCHostModule_Companion_ProvideMotionApiFactory implements Factory<MotionApi> {
    private final Provider<IxsafenFetcher> ixsafenFetcherProvider;

    public AVCHostModule_Companion_ProvideMotionApiFactory(
            Provider<IxsafenFetcher> ixsafenFetcherProvider) {
        this.ixsafenFetcherProvider = ixsafenFetcherProvider;
    }

    @Override
    public MotionApi get() {
        return provideMotionApi(ixsafenFetcherProvider.get());
    }

    public static AVCHostModule_Companion_ProvideMotionApiFactory create(
            Provider<IxsafenFetcher> ixsafenFetcherProvider) {
        return new AVCHostModule_Companion_ProvideMotionApiFactory(ixsafenFetcherProvider);
    }

    public static MotionApi provideMotionApi(IxsafenFetcher ixsafenFetcher) {
        // The static form lets a caller that already holds a fetcher skip the provider. A null
        // from the module shows up here as a NullPointerException rather than later at a call
        // site.
        return Preconditions.checkNotNullFromProvides(AVCHostModule.Companion.provideMotionApi(ixsafenFetcher));
    }
}
