/*
 * Adapts PoaHostViewModel_Factory to the PoaHostViewModel.Factory interface, so the view model can
 * be built from a SavedStateHandle that is only known at runtime. create wraps a single adapter in
 * an InstanceFactory, so that provider returns the same adapter every time.
 */
package com.ixsafen.android.sdk.capture.ui.proofOfAddress.host;

import androidx.lifecycle.SavedStateHandle;

import javax.inject.Provider;

import dagger.internal.InstanceFactory;

public final class PoaHostViewModel_Factory_Impl implements PoaHostViewModel.Factory {
  private final PoaHostViewModel_Factory delegateFactory;

  PoaHostViewModel_Factory_Impl(PoaHostViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PoaHostViewModel create(SavedStateHandle handle) {
    // The handle is forwarded unchanged; the delegate supplies every other dependency.
    return delegateFactory.get(handle);
  }

  public static Provider<PoaHostViewModel.Factory> create(PoaHostViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new PoaHostViewModel_Factory_Impl(delegateFactory));
  }
}
