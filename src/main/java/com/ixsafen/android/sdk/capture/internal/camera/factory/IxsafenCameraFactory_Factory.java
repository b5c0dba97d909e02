/*
 * Builds IxsafenCameraFactory objects for injection from the application Context, the remote
 * config and a CameraX.Factory. get() reads each provider in that order and passes the values to
 * newInstance, which is the single place that calls the constructor. The static create is a
 * shortcut to this class's constructor.
 */
package com.ixsafen.android.sdk.capture.internal.camera.factory;

import android.content.Context;

import com.ixsafen.android.sdk.capture.internal.camera.camerax.CameraX;
import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig;

import dagger.internal.Factory;

/**
 * Creates an IxsafenCameraFactory per get() call from three providers; nothing here holds a single
 * instance.
 */
public final class IxsafenCameraFactory_Factory implements Factory<IxsafenCameraFactory> {
  /**
   * The fields hold providers rather than values, so no Context, config or CameraX factory is
   * resolved while this factory is being built.
   */
  private final javax.inject.Provider<Context> applicationContextProvider;

  private final javax.inject.Provider<IxsafenRemoteConfig> remoteConfigProvider;

  private final javax.inject.Provider<CameraX.Factory> cameraxFactoryProvider;

  public IxsafenCameraFactory_Factory(
      javax.inject.Provider<Context> applicationContextProvider,
      javax.inject.Provider<IxsafenRemoteConfig> remoteConfigProvider,
      javax.inject.Provider<CameraX.Factory> cameraxFactoryProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.cameraxFactoryProvider = cameraxFactoryProvider;
  }

  @Override
  public IxsafenCameraFactory get() {
    // Every call reads all three providers again. Whether separate camera factories share one
    // config or CameraX factory depends on how those providers are scoped.
    return newInstance(applicationContextProvider.get(), remoteConfigProvider.get(), cameraxFactoryProvider.get());
  }

  public static IxsafenCameraFactory_Factory create(
      javax.inject.Provider<Context> applicationContextProvider,
      javax.inject.Provider<IxsafenRemoteConfig> remoteConfigProvider,
      javax.inject.Provider<CameraX.Factory> cameraxFactoryProvider) {
    return new IxsafenCameraFactory_Factory(applicationContextProvider, remoteConfigProvider, cameraxFactoryProvider);
  }

  /**
   * Argument order must match the IxsafenCameraFactory constructor: context, remote config, then
   * CameraX factory.
   */
  public static IxsafenCameraFactory newInstance(Context applicationContext,
      IxsafenRemoteConfig remoteConfig, CameraX.Factory cameraxFactory) {
    return new IxsafenCameraFactory(applicationContext, remoteConfig, cameraxFactory);
  }
}
