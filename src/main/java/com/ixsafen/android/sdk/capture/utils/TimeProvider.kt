/*
 * Wall-clock time in epoch milliseconds; open so a subclass can return a fixed time.
 */
package com.ixsafen.android.sdk.capture.utils

open class TimeProvider {
    open fun getCurrentTimestamp(): Long = System.currentTimeMillis()
}
