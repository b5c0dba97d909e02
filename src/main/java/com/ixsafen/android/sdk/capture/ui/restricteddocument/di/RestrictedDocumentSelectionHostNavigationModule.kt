/*
 * Dagger module that builds a navigation object from the schedulers provider and exposes its
 * navigation manager holder and navigator as separate bindings.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.di

import com.ixsafen.android.sdk.capture.common.di.FragmentScope
import com.ixsafen.android.sdk.capture.internal.navigation.Navigator
import com.ixsafen.android.sdk.capture.internal.navigation.IxsafenNavigation
import com.ixsafen.android.sdk.capture.internal.navigation.navigator.NavigationManagerHolder
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider
import dagger.Module
import dagger.Provides

@Module
internal class RestrictedDocumentSelectionHostNavigationModule {
    /**
     * Scoped, so each component creates one IxsafenNavigation, and the two providers below read
     * from that same instance.
     */
    @FragmentScope
    @Provides
    fun provideIxsafenNavigation(schedulersProvider: SchedulersProvider) = IxsafenNavigation(schedulersProvider)

    /**
     * Unscoped, so the property is read from the shared navigation object on each request.
     */
    @Provides
    fun provideNavigationManagerHolder(
        ixsafenNavigation: IxsafenNavigation
    ): NavigationManagerHolder = ixsafenNavigation.navigationManagerHolder

    @Provides
    fun provideNavigator(ixsafenNavigation: IxsafenNavigation): Navigator = ixsafenNavigation.navigator
}
