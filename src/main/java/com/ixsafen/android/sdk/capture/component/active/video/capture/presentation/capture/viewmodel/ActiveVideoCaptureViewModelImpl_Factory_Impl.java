/*
 * Adapts ActiveVideoCaptureViewModelImpl_Factory to the ActiveVideoCaptureViewModelImpl.Factory
 * interface, where create(isEnabled) forwards to the delegate's get. The static create wraps one
 * adapter in an InstanceFactory, a Provider that returns that same adapter on every get.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel;

import javax.inject.Provider;

import dagger.internal.InstanceFactory;

public final class ActiveVideoCaptureViewModelImpl_Factory_Impl implements ActiveVideoCaptureViewModelImpl.Factory {
  private final ActiveVideoCaptureViewModelImpl_Factory delegateFactory;

  @Override
  public ActiveVideoCaptureViewModelImpl create(boolean isEnabled) {
    return delegateFactory.get(isEnabled);
  }

  public static Provider create(ActiveVideoCaptureViewModelImpl_Factory delegateFactory) {
    return InstanceFactory.create(new ActiveVideoCaptureViewModelImpl_Factory_Impl(delegateFactory));
  }

  ActiveVideoCaptureViewModelImpl_Factory_Impl(ActiveVideoCaptureViewModelImpl_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }
}
