/*
 * Defines a parcelable screen that builds its own fragment, and the three commands that navigation
 * managers execute: forward, replace and back.
 */
package com.ixsafen.android.sdk.capture.internal.navigation

import android.os.Parcelable
import androidx.fragment.app.Fragment

interface Screen : Parcelable {
    fun createFragment(): Fragment
}

sealed interface NavigationCommand {
    data class Forward(val screen: Screen) : NavigationCommand
    data class Replace(val screen: Screen) : NavigationCommand
    object Back : NavigationCommand
}
