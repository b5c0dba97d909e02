/*
 * Turns picker indexes into two-digit minute labels.
 */
package app.timepicker2

import com.gardafen.members.sdk.views.timepicker.base.BasePicker

class MinutePicker : BasePicker() {
    override fun defaultValue(): String {
        return "00"
    }
    override fun valueAt(index: Int): String {
        // Examples: 5 → "05", -1 → "59", 60 → "00", 70 → "70".
        return if (index in 0..9) {
            "0$index"
        } else if (index < 0) {
            (index + 60).toString()
        } else if (index in 60..69) {
            "0" + (index - 60)
        } else {
            index.toString()
        }
    }
    override fun indexOf(value: String): Int {
        // For example, "05" → 5.
        return value.toInt()
    }
}
