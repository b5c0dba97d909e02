/*
 * Sets the factory field of a RestrictedDocumentHostFragment to a
 * RestrictedDocumentHostViewModel.Factory taken from the provider given at construction. The
 * untyped injectMembers casts and forwards to the typed one. The typed one asks the provider on
 * each injection and passes the result to the static injectFactory.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RestrictedDocumentHostFragment_MembersInjector implements MembersInjector {
    private final Provider factoryProvider;

    public void injectMembers(RestrictedDocumentHostFragment instance) {
        RestrictedDocumentHostFragment_MembersInjector.injectFactory(instance, (RestrictedDocumentHostViewModel.Factory) this.factoryProvider.get());
    }

    /**
     * Passing anything other than a RestrictedDocumentHostFragment fails here with a
     * ClassCastException.
     */
    public void injectMembers(Object object) {
        this.injectMembers((RestrictedDocumentHostFragment) object);
    }

    public RestrictedDocumentHostFragment_MembersInjector(Provider factoryProvider) {
        super();
        this.factoryProvider = factoryProvider;
    }

    public static MembersInjector create(Provider factoryProvider) {
        return new RestrictedDocumentHostFragment_MembersInjector(factoryProvider);
    }

    public static void injectFactory(RestrictedDocumentHostFragment instance, RestrictedDocumentHostViewModel.Factory factory) {
        instance.factory = factory;
    }
}
