/*
 * Maps picker index 0 to "AM" and 1 to "PM". Any other index gives an empty string.
 */
package app.timepicker2

import com.gardafen.members.sdk.views.timepicker.base.BasePicker

class AmPmPicker : BasePicker() {
    override fun valueAt(index: Int): String {
        return when(index) {
            0 -> "AM"
            1 -> "PM"
            else -> ""
        }
    }
    /**
     * Any text other than "AM" or "PM" gets index 0, the same as "AM".
     */
    override fun indexOf(value: String): Int {
        return if (value == "AM") {
            0
        } else if (value == "PM") {
            1
        } else 0
    }
    override fun defaultValue(): String {
        return "AM"
    }
}
