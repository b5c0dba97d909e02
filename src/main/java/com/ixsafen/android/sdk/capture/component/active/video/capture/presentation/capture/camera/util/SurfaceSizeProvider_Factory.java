/*
 * Builds SurfaceSizeProvider objects for a Dagger graph. get() asks the stored Provider for a
 * CameraWrapper and passes it to newInstance, which runs the SurfaceSizeProvider constructor.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.util;

import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.camerawrapper.CameraWrapper;
import javax.inject.Provider;

import dagger.internal.Factory;

public final class SurfaceSizeProvider_Factory implements Factory {
    private final Provider cameraWrapperProvider;

    @Override
    public SurfaceSizeProvider get() {
        // Each call returns a new SurfaceSizeProvider. The cast fails with ClassCastException if
        // the provider does not yield a CameraWrapper.
        return newInstance((CameraWrapper) this.cameraWrapperProvider.get());
    }

    public SurfaceSizeProvider_Factory(Provider provider) {
        this.cameraWrapperProvider = provider;
    }

    public static SurfaceSizeProvider_Factory create(Provider provider) {
        return new SurfaceSizeProvider_Factory(provider);
    }

    public static SurfaceSizeProvider newInstance(CameraWrapper cameraWrapper) {
        return new SurfaceSizeProvider(cameraWrapper);
    }
}
