/*
 * Configures the day, hour, minute and AM/PM wheels of a date-time picker. All four go through one
 * setup routine. It sets the range from the values array, shows labels when they are given, places
 * the selection, recolours the divider and attaches the callback. The public functions differ only
 * in whether they pass labels.
 */
package app.form

import android.graphics.drawable.ColorDrawable
import android.widget.NumberPicker
import com.gardafen.members.sdk.views.ObservableNumberPicker

/** Sets up the wheels of the date-time picker dialog. */
object PickerConfigurator {

    private fun setup(
        picker: ObservableNumberPicker, values: Array<String>, labels: Array<String>?,
        selected: Int, dividerColor: Int, onSettled: () -> Unit,
    ): ObservableNumberPicker = picker.apply {
        // Cleared before the range changes, so an earlier array of a different length cannot clash
        // with the new min and max.
        displayedValues = null
        minValue = 0
        // 3 values give 0..2. An empty array still gives 0..0 instead of a negative maximum.
        maxValue = (values.size - 1).coerceAtLeast(0)
        displayedValues = labels ?: values
        wrapSelectorWheel = false
        // A selection outside 0..maxValue is ignored.
        if (selected in 0..maxValue) setPosition(selected)
        setSelectionDividerColor(dividerColor)
        setOnNumberPickerActionListener { onSettled() }
    }

    private fun ObservableNumberPicker.setSelectionDividerColor(color: Int) {
        // NumberPicker keeps its divider drawable private.
        runCatching {
            NumberPicker::class.java.getDeclaredField("mSelectionDivider").apply { isAccessible = true }.set(this, ColorDrawable(color))
        }
        invalidate()
    }

    fun setupDayPicker(picker: ObservableNumberPicker, values: Array<String>, labels: Array<String>, selected: Int, dividerColor: Int, onSettled: () -> Unit) =
        setup(picker, values, labels, selected, dividerColor, onSettled)

    fun setupHourPicker(picker: ObservableNumberPicker, values: Array<String>, selected: Int, dividerColor: Int, onSettled: () -> Unit) =
        setup(picker, values, null, selected, dividerColor, onSettled)

    fun setupMinutePicker(picker: ObservableNumberPicker, values: Array<String>, selected: Int, dividerColor: Int, onSettled: () -> Unit) =
        setup(picker, values, null, selected, dividerColor, onSettled)

    fun setupAmPmPicker(picker: ObservableNumberPicker, values: Array<String>, labels: Array<String>, selected: Int, dividerColor: Int, onSettled: () -> Unit) =
        setup(picker, values, labels, selected, dividerColor, onSettled)
}
