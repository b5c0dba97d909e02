/*
 * Executes navigation commands on fragments and buffers them while no manager is attached.
 * FragmentNavigationManager swaps the fragment in one container. NavigationManagerHolder forwards
 * each command to the current manager, or queues it and replays the queue once a manager is set.
 */
package com.ixsafen.android.sdk.capture.internal.navigation.navigator

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.ixsafen.android.sdk.capture.internal.navigation.NavigationCommand

fun interface NavigationManager {
    fun execute(command: NavigationCommand)
}

class FragmentNavigationManager(
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int,
) : NavigationManager {
    override fun execute(command: NavigationCommand) {
        when (command) {
            is NavigationCommand.Forward -> fragmentManager.beginTransaction()
                .replace(containerId, command.screen.createFragment()).addToBackStack(null).commit()
            is NavigationCommand.Replace -> fragmentManager.beginTransaction()
                .replace(containerId, command.screen.createFragment()).commit()
            NavigationCommand.Back -> fragmentManager.popBackStack()
        }
    }
}

class NavigationManagerHolder {
    private val pending = ArrayDeque<NavigationCommand>()
    private var manager: NavigationManager? = null

    fun setNavigationManager(navigationManager: NavigationManager) {
        manager = navigationManager
        // Drains in arrival order before new commands arrive, so queued Forward(A) then Back run
        // as Forward(A) followed by Back.
        while (pending.isNotEmpty()) navigationManager.execute(pending.removeFirst())
    }

    fun removeNavigationManager() {
        manager = null
    }

    fun execute(command: NavigationCommand) {
        // With no manager the command waits in the queue, including every command sent after
        // removeNavigationManager.
        manager?.execute(command) ?: pending.addLast(command)
    }
}
