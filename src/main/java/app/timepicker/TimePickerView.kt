/*
 * Builds a form field made of three wheel pickers for hour, minute and AM/PM, limited by optional
 * minimum and maximum times read from the field's "time_picker" JSON. The constructor parses that
 * data, creates the wheels, computes the allowed hour index range for each half of the day, then
 * sets the starting values. Changes to the hour or AM/PM wheel come back through onValueChanged
 * and narrow or widen the minute and hour ranges so that a time outside the limits cannot be
 * chosen. The current selection is copied into selectedFormat and returned in UTC format as the
 * field value.
 */
package app.timepicker

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.form2.FieldRenderer
import app.json.fromJsonOrNull
import app.timepicker2.AmPmPicker
import app.timepicker2.HourPicker
import app.timepicker2.MinutePicker
import app.ui.FieldView
import app.ui.SdkUtils
import units.DimensionUtils as DimensionUtils2
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.timepicker.TimePickerData
import com.gardafen.members.sdk.data.timepicker.TimePickerFormat
import com.gardafen.members.sdk.views.timepicker.base.ValueChangedListener
import com.gardafen.members.sdk.views.timepicker.base.WheelPicker
import com.gardafen.members.sdk.views.timepicker.base.WheelStyle
import org.json.JSONObject

class TimePickerView(context: Context, private val field: Field) : LinearLayout(context), ValueChangedListener, FieldView {
  private val hourPicker = WheelPicker(context)
  private val minutePicker = WheelPicker(context)
  private val dayTimePicker = WheelPicker(context)
  private val hourFormatter = HourPicker()
  private val minuteFormatter = MinutePicker()
  private val dayTimeFormatter = AmPmPicker()
  private val dividerPaint = Paint().apply { color = Color.BLACK }
  private val textSize = 20
  /**
   * Odd count, so one wheel row sits exactly in the middle for onDraw to frame.
   */
  private val wheelItemCount = 9
  private val pickerData: TimePickerData?
  private var maxTime: TimePickerFormat?
  private var minTime: TimePickerFormat?
  private var initialValue: TimePickerFormat?
  private var selectedFormat = TimePickerFormat.defaultValue
  private var hasMinTime = false
  private var hasMaxTime = false
  private var sameDay = false
  /**
   * Hour index ranges for each half of the day, where index is hour minus one, so 0..11 covers
   * hours 1 to 12.
   */
  private var amStartIndex = 0
  private var amEndIndex = 11
  private var pmStartIndex = 0
  private var pmEndIndex = 11

  override fun getField(): Field = field

  override fun getBottomMargin(): Int = 0

  /**
   * Order matters: the wheels must exist before computeDayTimeLimits changes the AM/PM bounds, and
   * refreshHourPicker uses those limits before it re-applies the initial value.
   */
  init {
    val fieldValue = SdkUtils.getFieldDataValue(field, "time_picker")
    // A JSONObject value is passed through fromJsonOrNull and kept as-is if that returns null; any
    // other value leaves the picker with no data and no limits.
    val json = if (fieldValue is JSONObject) fieldValue.fromJsonOrNull<JSONObject>() ?: fieldValue else null
    pickerData = if (json is JSONObject) TimePickerData.Factory.fromJson(json) else null
    maxTime = pickerData?.maxTime
    minTime = pickerData?.minTime
    initialValue = pickerData?.initialValue
    hasMinTime = pickerData?.isThereMinTime ?: false
    hasMaxTime = pickerData?.isThereMaxTime ?: false
    sameDay = pickerData?.isSameDayTime ?: false
    field.view = this
    gravity = Gravity.CENTER
    createPickers()
    computeDayTimeLimits()
    setPickersToInitialValue(initialValue)
    refreshHourPicker()
    // A ViewGroup skips onDraw by default, so this is needed for the divider lines to appear.
    setWillNotDraw(false)
  }

  /**
   * With a minimum of 9:30 AM, moving to hour 9 while AM is selected narrows the minutes to
   * 30..59, and any other AM hour reopens 0..59; the maximum works the same way on the upper end.
   */
  private fun onHourChanged(newHour: String) {
    val min = minTime
    if (min != null && dayTimePicker.currentValue == min.dayTime.name) {
      if (newHour.toInt() == min.hours.toInt() && minutePicker.minIndex != min.minutes.toInt()) {
        setMinuteRange(min.minutes.toInt(), 59)
      } else {
        setMinuteRange(0, 59)
      }
    }
    val max = maxTime
    if (max != null && dayTimePicker.currentValue == max.dayTime.name) {
      if (newHour.toInt() == max.hours.toInt() && minutePicker.maxIndex != max.minutes.toInt()) {
        setMinuteRange(0, max.minutes.toInt())
      } else if (newHour != minTime?.hours) {
        setMinuteRange(0, 59)
      }
    }
    updateMinuteBounds()
  }

  /**
   * Recomputes minute bounds from the values the wheels actually show, and restores the full
   * range, keeping the chosen minute, when neither limit applies.
   */
  private fun updateMinuteBounds() {
    val hour = hourPicker.currentValue
    val dayTime = dayTimePicker.currentValue
    if (hour == minTime?.hours && dayTime == minTime!!.dayTime.name) {
      setMinuteRange(minTime!!.minutes.toInt(), 59)
    } else if (hour == maxTime?.hours && dayTime == maxTime!!.dayTime.name) {
      setMinuteRange(0, maxTime!!.minutes.toInt())
    } else if (minutePicker.minIndex != 0 || minutePicker.maxIndex != 59) {
      val minute = minutePicker.currentValue
      setMinuteRange(0, 59)
      minutePicker.value = minute
    }
  }

  private fun refreshHourPicker() {
    val dayTime = dayTimePicker.currentValue
    if (dayTime == "AM") {
      setHourRange(amStartIndex, amEndIndex)
    } else if (dayTime == "PM") {
      setHourRange(pmStartIndex, pmEndIndex)
    }
    updateWrapSelector(hourPicker)
    hourPicker.rebuild()
    setPickersToInitialValue(initialValue)
    updateMinuteBounds()
  }

  // Works out the selectable hour index ranges for AM and PM from the min/max times.
  private fun computeDayTimeLimits() {
    if (hasMinTime && hasMaxTime) {
      if (sameDay) {
        when (minTime!!.dayTime) {
          TimePickerFormat.DayTime.AM -> {
            amStartIndex = minTime!!.getHourIndex()
            amEndIndex = maxTime!!.getHourIndex()
            dayTimePicker.maxIndex = 0
          }
          TimePickerFormat.DayTime.PM -> {
            pmStartIndex = minTime!!.getHourIndex()
            pmEndIndex = maxTime!!.getHourIndex()
            dayTimePicker.minIndex = 1
          }
          else -> {}
        }
      } else if (minTime!!.dayTime == TimePickerFormat.DayTime.AM) {
        amStartIndex = minTime!!.getHourIndex()
        amEndIndex = 10
        pmStartIndex = -1
        pmEndIndex = maxTime!!.getHourIndex()
      } else {
        pmStartIndex = minTime!!.getHourIndex()
        pmEndIndex = 10
        amStartIndex = -1
        amEndIndex = maxTime!!.getHourIndex()
      }
    } else if (hasMaxTime) {
      when (maxTime!!.dayTime) {
        TimePickerFormat.DayTime.AM -> {
          amStartIndex = 0
          amEndIndex = maxTime!!.getHourIndex()
          dayTimePicker.maxIndex = 0
        }
        TimePickerFormat.DayTime.PM -> {
          pmStartIndex = 0
          pmEndIndex = maxTime!!.getHourIndex()
          dayTimePicker.minIndex = 0
        }
        else -> {}
      }
    } else {
      when (minTime?.dayTime) {
        TimePickerFormat.DayTime.AM -> {
          amStartIndex = minTime!!.getHourIndex()
          amEndIndex = 10
          dayTimePicker.minIndex = 0
        }
        TimePickerFormat.DayTime.PM -> {
          pmStartIndex = minTime!!.getHourIndex()
          pmEndIndex = 10
          dayTimePicker.minIndex = 1
        }
        else -> {}
      }
    }
  }

  private fun createPickers() {
    // All three wheels share one layout params object with a height of a third of the screen.
    val height = Resources.getSystem().displayMetrics.heightPixels / 3
    val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, height)
    layoutParams.marginEnd =
        (DimensionUtils2.dpToPx(25f) / Resources.getSystem().displayMetrics.density).toInt()
    setupPicker(hourPicker, hourFormatter, layoutParams, wheelItemCount, 0, 11, textSize, true)
    setupPicker(minutePicker, minuteFormatter, layoutParams, wheelItemCount, 0, 59, textSize, true)
    // Only two entries, so this wheel never wraps.
    setupPicker(dayTimePicker, dayTimeFormatter, layoutParams, wheelItemCount, 0, 1, textSize, false)
  }

  private fun onDayTimeChanged(newDayTime: String) {
    // The selection is saved before the hour range is rebuilt, because clampHourValue reads the
    // saved hour afterwards.
    syncSelectedTime()
    if (newDayTime == "AM") {
      setHourRange(amStartIndex, amEndIndex)
    } else if (newDayTime == "PM") {
      setHourRange(pmStartIndex, pmEndIndex)
    }
    updateWrapSelector(hourPicker)
    clampHourValue()
    // Runs the hour logic so minute bounds match the newly selected half of the day.
    onHourChanged(hourPicker.currentValue)
  }

  private fun syncSelectedTime() {
    selectedFormat.setCurrentTimeValues(
        hourPicker.currentValue,
        minutePicker.currentValue,
        dayTimePicker.currentValue
    )
  }

  private fun setHourRange(minIndex: Int, maxIndex: Int) {
    hourPicker.minIndex = minIndex
    hourPicker.maxIndex = maxIndex
    // Hour "5" gives index 4; the value is kept only if that index is still inside the new range,
    // otherwise the rebuilt wheel keeps its own default.
    val index = hourPicker.currentValue.toInt() - 1
    val current = if (index in minIndex..maxIndex) hourPicker.currentValue else null
    hourPicker.rebuild()
    if (current != null) {
      hourPicker.value = current
    }
  }

  private fun setMinuteRange(minIndex: Int, maxIndex: Int) {
    minutePicker.minIndex = minIndex
    minutePicker.maxIndex = maxIndex
    // For minutes the value is its own index, so "45" is kept when the range is 30..59.
    val index = minutePicker.currentValue.toInt()
    val current = if (index in minIndex..maxIndex) minutePicker.currentValue else null
    updateWrapSelector(minutePicker)
    minutePicker.rebuild()
    if (current != null) {
      minutePicker.value = current
    }
  }

  private fun clampHourValue() {
    // Applies only to ranges spanning at most 3 indexes; a saved hour index of 10 sets the wheel
    // to "8", and lower indexes restore the saved hour.
    if (hourPicker.maxIndex - hourPicker.minIndex <= 3) {
      when (selectedFormat.getHourIndex()) {
        9, 10, 11 -> hourPicker.value = (selectedFormat.getHourIndex() - 2).toString()
        else -> hourPicker.value = selectedFormat.hours
      }
    }
    // Unless the hour is at the bottom of its range, the minutes are fully reopened.
    if (hourPicker.currentValue.toInt() - 1 != hourPicker.minIndex) {
      setMinuteRange(0, 59)
    }
  }

  private fun setupPicker(
    picker: WheelPicker,
    formatter: WheelStyle,
    layoutParams: LayoutParams,
    wheelItemCount: Int,
    minIndex: Int,
    maxIndex: Int,
    textSize: Int,
    wrapSelectorWheel: Boolean
  ) {
    picker.applyStyle(formatter)
    picker.layoutParams = layoutParams
    picker.wheelItemCount = wheelItemCount
    picker.minIndex = minIndex
    picker.maxIndex = maxIndex
    picker.textSize = textSize
    picker.wrapSelectorWheel = wrapSelectorWheel
    formatter.prepare()
    picker.setOnValueChangedListener(this)
    addView(picker)
  }

  private fun updateWrapSelector(picker: WheelPicker) {
    // Wrapping is turned off for ranges of four or fewer entries and on again for wider ranges; it
    // is set only when the current state differs.
    if (picker.maxIndex - picker.minIndex <= 3) {
      if (picker.isWrapping()) {
        picker.wrapSelectorWheel = false
      }
    } else if (!picker.isWrapping()) {
      picker.wrapSelectorWheel = true
    }
  }

  private fun setPickersToInitialValue(initial: TimePickerFormat?) {
    // Preference order is the stored initial value, then the minimum time, then the default
    // format.
    if (initial != null) {
      setPickersToSelectedValue(initial)
    } else if (hasMinTime) {
      setPickersToSelectedValue(minTime!!)
    } else {
      setPickersToSelectedValue(TimePickerFormat.defaultValue)
    }
  }

  private fun setPickersToSelectedValue(value: TimePickerFormat) {
    hourPicker.value = value.hours
    minutePicker.value = value.minutes
    dayTimePicker.value = value.dayTime.name
    val hour = hourPicker.currentValue
    // Checks only the hour, not AM/PM, before applying the minimum minute.
    if (hour == minTime?.hours) {
      setMinuteRange(minTime!!.minutes.toInt(), 59)
    }
  }

  override fun onValueChanged(picker: WheelPicker, oldValue: String, newValue: String) {
    if (picker == hourPicker) {
      onHourChanged(newValue)
    } else if (picker == minutePicker) {
    } else if (picker == dayTimePicker) {
      onDayTimeChanged(newValue)
    }
  }

  override fun refresh() {}

  override fun reset() {}

  // Draws the two lines framing the selected row.
  override fun onDraw(canvas: Canvas) {
    dividerPaint.strokeWidth = 1f
    // With 9 rows this is 4, so the lines sit at the top and bottom of the middle row, sized by
    // the hour wheel's item height.
    val index = wheelItemCount / 2
    canvas.drawLine(0f, hourPicker.itemHeight * index - 5f, width.toFloat(), hourPicker.itemHeight * index - 5f, dividerPaint)
    canvas.drawLine(
        0f,
        hourPicker.itemHeight * (index + 1).toFloat(),
        width.toFloat(),
        hourPicker.itemHeight * (index + 1).toFloat(),
        dividerPaint
    )
  }

  override fun setFieldValue(value: Any?) {}

  override fun getFieldValue(): String {
    // Copies the wheels' current values first, so the result reflects what is shown even if the
    // minute wheel was changed last.
    syncSelectedTime()
    return selectedFormat.getUTCFormat()
  }

  companion object Factory {
    fun create(
      context: MainActivity2,
      container: ViewGroup,
      field: Field,
      index: Int
    ): Boolean {
      val view = TimePickerView(context, field)
      val added = FieldRenderer.addToGroup(context, container, index, view, field)
      // Field margins are applied only when the container is a ConstraintLayout; the returned
      // value is the result of adding the view.
      if (container is ConstraintLayout) {
        FieldRenderer.applyFieldMargins(context, field)
      }
      return added
    }
  }
}
