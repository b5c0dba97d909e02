/*
 * Adapts the generated factory to the RestrictedDocumentHostViewModel.Factory interface, so
 * callers pass only a SavedStateHandle. Each create call forwards to delegateFactory.get, which
 * resolves the other dependencies. The static create wraps one adapter in an InstanceFactory, so
 * every lookup through that provider returns the same adapter.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host;

import androidx.lifecycle.SavedStateHandle;

import javax.inject.Provider;

import dagger.internal.InstanceFactory;

public final class RestrictedDocumentHostViewModel_Factory_Impl implements RestrictedDocumentHostViewModel.Factory {
    private final RestrictedDocumentHostViewModel_Factory delegateFactory;

    @Override
    public RestrictedDocumentHostViewModel create(SavedStateHandle savedStateHandle) {
        return this.delegateFactory.get(savedStateHandle);
    }

    public static Provider create(RestrictedDocumentHostViewModel_Factory delegateFactory) {
        return InstanceFactory.create(new RestrictedDocumentHostViewModel_Factory_Impl(delegateFactory));
    }

    RestrictedDocumentHostViewModel_Factory_Impl(RestrictedDocumentHostViewModel_Factory delegateFactory) {
        super();
        this.delegateFactory = delegateFactory;
    }
}
