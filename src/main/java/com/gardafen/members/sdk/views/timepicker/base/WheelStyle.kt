/*
 * Maps wheel indexes to display text and back; prepare does nothing by default.
 */
package com.gardafen.members.sdk.views.timepicker.base

/** The values a wheel shows: index to text and back. */
interface WheelStyle {
    fun valueAt(index: Int): String
    fun indexOf(value: String): Int
    fun defaultValue(): String
    fun prepare() {}
}
