/*
 * Supplies the MotionDataSource by resolving an IxsafenTokenProvider, a MotionDemoDataSource and a
 * MotionRemoteDataSource, then passing all three to
 * AVCHostModule.Companion.provideMotionDataSource. The module decides what is built from these
 * inputs. This class only fetches them, delegates and null-checks the result.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host;

import com.ixsafen.android.sdk.capture.component.active.video.capture.data.demo.MotionDemoDataSource;
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.MotionRemoteDataSource;
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.repository.MotionDataSource;
import com.ixsafen.android.sdk.capture.internal.token.IxsafenTokenProvider;
import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory implements Factory<MotionDataSource> {
    private final Provider<IxsafenTokenProvider> ixsafenTokenProvider;

    private final Provider<MotionDemoDataSource> motionDemoDataSourceProvider;

    private final Provider<MotionRemoteDataSource> motionRemoteDataSourceProvider;

    public AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory(
            Provider<IxsafenTokenProvider> ixsafenTokenProvider,
            Provider<MotionDemoDataSource> motionDemoDataSourceProvider,
            Provider<MotionRemoteDataSource> motionRemoteDataSourceProvider) {
        this.ixsafenTokenProvider = ixsafenTokenProvider;
        this.motionDemoDataSourceProvider = motionDemoDataSourceProvider;
        this.motionRemoteDataSourceProvider = motionRemoteDataSourceProvider;
    }

    @Override
    public MotionDataSource get() {
        // Both data sources and the token provider are resolved on every call, even though the
        // module may use only some of them. Each provider's own binding therefore decides whether
        // a call here creates new objects.
        return provideMotionDataSource$ixsafen_capture_sdk_core_release(ixsafenTokenProvider.get(), motionDemoDataSourceProvider.get(), motionRemoteDataSourceProvider.get());
    }

    public static AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory create(
            Provider<IxsafenTokenProvider> ixsafenTokenProvider,
            Provider<MotionDemoDataSource> motionDemoDataSourceProvider,
            Provider<MotionRemoteDataSource> motionRemoteDataSourceProvider) {
        return new AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory(ixsafenTokenProvider, motionDemoDataSourceProvider, motionRemoteDataSourceProvider);
    }

    public static MotionDataSource provideMotionDataSource$ixsafen_capture_sdk_core_release(
            IxsafenTokenProvider ixsafenTokenProvider, MotionDemoDataSource motionDemoDataSource,
            MotionRemoteDataSource motionRemoteDataSource) {
        // The static method's name carries a suffix, but it forwards to the module's plain
        // provideMotionDataSource. Renaming the module method means updating this call. A null
        // return throws here.
        return Preconditions.checkNotNullFromProvides(AVCHostModule.Companion.provideMotionDataSource(ixsafenTokenProvider, motionDemoDataSource, motionRemoteDataSource));
    }
}
