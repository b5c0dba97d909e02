/*
 * Supplies CameraViewFinderHelper objects through Dagger's Factory interface. Each get call builds
 * a new helper, while create always returns one shared factory kept in a nested holder class.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview;

import dagger.internal.Factory;

public final class CameraViewFinderHelper_Factory implements Factory {
  @Override
  public CameraViewFinderHelper get() {
    return newInstance();
  }

  public static CameraViewFinderHelper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CameraViewFinderHelper newInstance() {
    return new CameraViewFinderHelper();
  }

  private static final class InstanceHolder {
    private static final CameraViewFinderHelper_Factory INSTANCE = new CameraViewFinderHelper_Factory();
  }
}
