package com.gardafen.members.sdk.data

/**
 * Navigation direction.
 */
enum class NavigationDirection {
    /**
     * Forward navigation.
     */
    FORWARD,

    /**
     * Backward navigation.
     */
    BACKWARD
}
