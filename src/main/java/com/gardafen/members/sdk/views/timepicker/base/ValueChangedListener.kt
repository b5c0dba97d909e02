/*
 * WheelPicker calls this after each one-step move, passing the old and new text.
 */
package com.gardafen.members.sdk.views.timepicker.base

fun interface ValueChangedListener {
    fun onValueChanged(picker: WheelPicker, oldValue: String, newValue: String)
}
