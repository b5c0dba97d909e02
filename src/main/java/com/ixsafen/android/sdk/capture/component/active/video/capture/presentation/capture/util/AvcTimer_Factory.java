/*
 * Builds AvcTimer objects for a Dagger graph. get() takes a SchedulersProvider from the stored
 * Provider and passes it to newInstance, which runs the AvcTimer constructor.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.util;

import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider;
import javax.inject.Provider;

import dagger.internal.Factory;

public final class AvcTimer_Factory implements Factory {
    private final Provider schedulersProvider;

    @Override
    public AvcTimer get() {
        // Each call yields a separate AvcTimer, so two injection points that use this factory
        // receive distinct timers.
        return newInstance((SchedulersProvider) this.schedulersProvider.get());
    }

    public AvcTimer_Factory(Provider provider) {
        this.schedulersProvider = provider;
    }

    public static AvcTimer_Factory create(Provider provider) {
        return new AvcTimer_Factory(provider);
    }

    public static AvcTimer newInstance(SchedulersProvider schedulersProvider) {
        return new AvcTimer(schedulersProvider);
    }
}
