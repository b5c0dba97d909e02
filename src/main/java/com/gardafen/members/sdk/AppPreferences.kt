/*
 * Process-wide holder that maps typed properties onto the keys of one SharedPreferences store. The
 * store is null until attachPreferences runs; before that every getter returns its default and
 * every setter does nothing, so the store must be attached first. Each setter writes one key
 * through apply(), which updates the in-memory values at once and writes them to disk in the
 * background.
 */
package com.gardafen.members.sdk

import android.content.SharedPreferences

class AppPreferences private constructor() {
    /**
     * Readable inside the module and set only through attachPreferences. A later call replaces the
     * store, and all reads and writes then go to the new one.
     */
    internal var store: SharedPreferences? = null
        private set

    fun attachPreferences(preferences: SharedPreferences) {
        store = preferences
    }

    private fun bool(key: String) = store?.getBoolean(key, false) ?: false
    /**
     * A missing key and a missing store both read as -1, for example consultId before any consult
     * has started.
     */
    private fun long(key: String) = store?.getLong(key, -1L) ?: -1L
    private fun int(key: String, def: Int) = store?.getInt(key, def) ?: def
    private fun string(key: String) = store?.getString(key, null)
    /**
     * Runs the puts on a new editor and applies it. With no store, the block never runs.
     */
    private fun edit(block: SharedPreferences.Editor.() -> Unit) { store?.edit()?.apply { block(); apply() } }

    /**
     * Writing null removes the key, because SharedPreferences treats a null string put as a
     * removal, and the getter then gives null again.
     */
    var serverUrl: String?
        get() = string("server_url")
        set(value) = edit { putString("server_url", value) }
    var deepLinkParams: String?
        get() = string("deep_link_params")
        set(value) = edit { putString("deep_link_params", value) }
    var consultStatus: String?
        get() = string("consult_status")
        set(value) = edit { putString("consult_status", value) }
    var consultId: Long
        get() = long("consult_id")
        set(value) = edit { putLong("consult_id", value) }
    var isDemoModeEnabled: Boolean
        get() = bool("demo_mode_enabled")
        set(value) = edit { putBoolean("demo_mode_enabled", value) }
    var isLocationAllowed: Boolean
        get() = bool("location_allowed")
        set(value) = edit { putBoolean("location_allowed", value) }
    var isMonitoringLocationEnabled: Boolean
        get() = bool("monitoring_location_enabled")
        set(value) = edit { putBoolean("monitoring_location_enabled", value) }
    var isCalendarAllowed: Boolean
        get() = bool("calendar_allowed")
        set(value) = edit { putBoolean("calendar_allowed", value) }
    var alertView: Boolean
        get() = bool("alert_view")
        set(value) = edit { putBoolean("alert_view", value) }
    var appLockout: Long
        get() = long("app_lockout")
        set(value) = edit { putLong("app_lockout", value) }
    var sessionStartTime: Long
        get() = long("session_start_time")
        set(value) = edit { putLong("session_start_time", value) }
    var lastActivityTime: Long
        get() = long("last_activity_time")
        set(value) = edit { putLong("last_activity_time", value) }
    var waitingRoomPollingStart: Long
        get() = long("waiting_room_polling_start")
        set(value) = edit { putLong("waiting_room_polling_start", value) }
    var lastLoggedInRetrieval: Long
        get() = long("last_logged_in_retrieval")
        set(value) = edit { putLong("last_logged_in_retrieval", value) }
    var lastScreensLoggedInRetrieval: Long
        get() = long("last_screens_logged_in_retrieval")
        set(value) = edit { putLong("last_screens_logged_in_retrieval", value) }
    /**
     * Missing int and float keys read as their own defaults (20, 40, 120 and 3 in these four
     * properties), not as -1.
     */
    var pollingForegroundDelay: Int
        get() = int("polling_foreground_delay", 20)
        set(value) = edit { putInt("polling_foreground_delay", value) }
    var pollingBackgroundDelay: Int
        get() = int("polling_background_delay", 40)
        set(value) = edit { putInt("polling_background_delay", value) }
    var pollingMaxTime: Int
        get() = int("polling_max_time", 120)
        set(value) = edit { putInt("polling_max_time", value) }
    var pollingFailureCoeff: Float
        get() = store?.getFloat("polling_failure_coeff", 3f) ?: 3f
        set(value) = edit { putFloat("polling_failure_coeff", value) }

    /**
     * One instance is created eagerly with the class. Both accessors return that same instance, so
     * peeking and getting do not differ.
     */
    companion object {
        private val instance = AppPreferences()

        @JvmStatic
        fun peekInstance(): AppPreferences = instance

        @JvmStatic
        fun getInstance(): AppPreferences = instance
    }
}
