/*
 * Dagger injector for the selection fragment and its host fragment, created through a no-argument
 * factory; fragment-scoped bindings resolve to one instance per component.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.di

import com.ixsafen.android.sdk.capture.common.di.FragmentScope
import com.ixsafen.android.sdk.capture.ui.restricteddocument.RestrictedDocumentSelectionFragment
import com.ixsafen.android.sdk.capture.ui.restricteddocument.host.RestrictedDocumentHostFragment
import dagger.Component

@FragmentScope
internal interface RestrictedDocumentSelectionHostComponent {
    fun inject(fragment: RestrictedDocumentSelectionFragment)

    fun inject(hostFragment: RestrictedDocumentHostFragment)

    @Component.Factory
    interface Factory {
        // Takes no arguments, so no instances are bound when the component is created.
        fun create(): RestrictedDocumentSelectionHostComponent
    }
}
