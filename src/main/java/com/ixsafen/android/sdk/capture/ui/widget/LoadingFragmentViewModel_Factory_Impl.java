/*
 * Adapts LoadingFragmentViewModel_Factory to the LoadingFragmentViewModel.Factory interface and
 * passes the caller's DialogMode straight to delegateFactory.get for each view model. The static
 * create wraps a single adapter in an InstanceFactory, so all lookups share it. The constructor is
 * package-private, so code in other packages gets an instance only through create.
 */
package com.ixsafen.android.sdk.capture.ui.widget;

import com.ixsafen.android.sdk.capture.utils.LoadingFragment;
import javax.inject.Provider;

import dagger.internal.InstanceFactory;

public final class LoadingFragmentViewModel_Factory_Impl implements LoadingFragmentViewModel.Factory {
    private final LoadingFragmentViewModel_Factory delegateFactory;

    @Override
    public LoadingFragmentViewModel create(LoadingFragment.Companion.DialogMode dialogMode) {
        return this.delegateFactory.get(dialogMode);
    }

    public static Provider create(LoadingFragmentViewModel_Factory delegateFactory) {
        return InstanceFactory.create(new LoadingFragmentViewModel_Factory_Impl(delegateFactory));
    }

    LoadingFragmentViewModel_Factory_Impl(LoadingFragmentViewModel_Factory delegateFactory) {
        super();
        this.delegateFactory = delegateFactory;
    }
}
