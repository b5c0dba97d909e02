/*
 * Turns forward, replace and back requests into NavigationCommand values and hands them to the
 * send function given at construction.
 */
package com.ixsafen.android.sdk.capture.internal.navigation

class Navigator internal constructor(private val send: (NavigationCommand) -> Unit) {
    fun navigateTo(screen: Screen) = send(NavigationCommand.Forward(screen))

    fun replace(screen: Screen) = send(NavigationCommand.Replace(screen))

    fun back() = send(NavigationCommand.Back)
}
