/*
 * A single shared instance exposes three app-init values kept in the SharedPreferences that
 * AppPreferences holds. When that store is null, reads return false, null or -1, and writes are
 * dropped.
 */
package com.gardafen.members.sdk

import android.content.SharedPreferences

class SdkPreferences private constructor() {
    private fun prefs(): SharedPreferences? = AppPreferences.peekInstance().store

    var appInitStatus: Boolean
        get() = prefs()?.getBoolean("app_init_status", false) ?: false
        set(value) { prefs()?.edit()?.putBoolean("app_init_status", value)?.apply() }
    var appInitLocale: String?
        get() = prefs()?.getString("app_init_locale", null)
        set(value) { prefs()?.edit()?.putString("app_init_locale", value)?.apply() }
    /**
     * -1 is what reads return before any timestamp is stored.
     */
    var appInitTimestamp: Long
        get() = prefs()?.getLong("app_init_timestamp", -1L) ?: -1L
        set(value) { prefs()?.edit()?.putLong("app_init_timestamp", value)?.apply() }

    companion object {
        private val instance = SdkPreferences()

        @JvmStatic
        fun peekInstance(): SdkPreferences = instance
    }
}
