/*
 * Connects a Navigator to a NavigationManagerHolder. Every command is posted to the UI scheduler,
 * then executed by the current manager or queued until one is set.
 */
package com.ixsafen.android.sdk.capture.internal.navigation

import com.ixsafen.android.sdk.capture.internal.navigation.navigator.NavigationManagerHolder
import com.ixsafen.android.sdk.capture.internal.util.SchedulersProvider

class IxsafenNavigation(private val schedulersProvider: SchedulersProvider) {
    val navigationManagerHolder = NavigationManagerHolder()

    val navigator = Navigator { command ->
        schedulersProvider.ui.scheduleDirect { navigationManagerHolder.execute(command) }
    }
}
