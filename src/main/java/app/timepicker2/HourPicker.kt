/*
 * Maps picker indexes to 12-hour clock labels and maps labels back to indexes.
 */
package app.timepicker2

import com.gardafen.members.sdk.views.timepicker.base.BasePicker

class HourPicker : BasePicker() {
    override fun defaultValue(): String {
        return "12"
    }
    override fun valueAt(index: Int): String {
        // -4..-1 gives 9..12, e.g. -1 → "12".
        return if (index in -4..-1) {
            val clockIndex = 13 + index
            clockIndex.toString()
        } else if (index in 0..15) {
            // Wraps every 12 indexes, e.g. 11 → "12" and 12 → "1".
            val clockIndex = 1 + (index % 12)
            clockIndex.toString()
        } else {
            ""
        }
    }
    override fun indexOf(value: String): Int {
        // For example, "12" → 11. Text that is not a number throws NumberFormatException.
        return value.toInt() - 1
    }
}
