package com.gardafen.members.sdk.views.form.text.field.container

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.fields.localizedOrEmpty
import app.form.FieldIconFactory
import app.ui.getScreenName
import app.form.PickerConfigurator
import app.res.LayoutIds
import app.res.ResourceIds
import app.schedule.AvailabilityFinder
import app.schedule.Day
import app.schedule.Meridiem
import app.schedule.TimeOfDay
import app.schedule.TimeParser
import app.schedule.TimeSlot
import app.schedule.of
import app.screens2.BaseScreen
import app.ui.FontStyles
import app.ui.SdkUtils
import app.ui.Logger2
import units.DimensionUtils as DimensionUtils2
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.views.ObservableNumberPicker
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import kotlin.math.ceil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * A date/time picker form field that renders a tappable text field and,
 * when tapped, opens a dialog with scrollable day/hour/minute/AM-PM wheels.
 *
 * Supports both 12-hour and 24-hour clock formats, optional ASAP
 * (next-available) mode and time-zone awareness.
 */
class FormDatePicker(
    tdField: Field,
    mainAct: MainActivity2,
    controller: BaseScreen?
) : FormFieldView(tdField, mainAct, controller), IntervalFieldContainer {

    /** Listener notified when the selected date/time text changes. */
    override fun getItemChangedListener() = itemChangedListener
    override fun setItemChangedListener(value: DropdownFieldContainer.ItemChangedListener?) { itemChangedListener = value }
    @get:JvmName("itemChangedListenerValue") @set:JvmName("itemChangedListenerValue") var itemChangedListener: DropdownFieldContainer.ItemChangedListener? = null

    /** Whether "As Soon As Possible" (ASAP) mode is enabled for this field. */
    private var asapEnabled = false

    /**
     * Slot scheduler seeded from the field's action data.
     * Constructed once `minHour`/`maxHour`/`has24HoursFormat` have been
     * resolved.
     */
    private var slotScheduler: AvailabilityFinder? = null

    // ── Wheel pickers ───────────────────────────────────────────────────────
    private var dayPicker: ObservableNumberPicker? = null
    private var hourPicker: ObservableNumberPicker? = null
    private var minutePicker: ObservableNumberPicker? = null
    private var amPmPicker: ObservableNumberPicker? = null

    // ── Text views used in the dialog ───────────────────────────────────────
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null

    // ── Container widgets ───────────────────────────────────────────────────
    /** The tappable header text view that displays the currently selected date/time. */
    var datePickerTextView: FormTextLabelTextView? = null
        private set

    // ── Status container holding the locked and validation icons ────────────
    override fun getStatusContainer() = statusContainer
    @get:JvmName("statusContainerValue") val statusContainer: ViewGroup = FieldIconFactory.createContainerLayout(context, resources)

    override fun getLeftIcon() = leftIcon
    @get:JvmName("leftIconValue") val leftIcon: ImageView = FieldIconFactory.createLeftIcon(context)

    // ── Time window state (resolved from action data in initFromField) ──────
    private var minHour = 0
    private var maxHour = 0

    /** Whether the field displays times in 24-hour format. */
    var has24HoursFormat = false
        private set

    /** Number of hours on the clock (12 or 24). */
    private var hourCount = 0

    /** Maximum minute value (45 in 12-hr mode, 40 in 24-hr mode). */
    private var maxMinute = 0

    /** Scheduling delay in seconds, added to the current time for the default selection. */
    private var timeIntervalSeconds = 0f

    // ── Selected date/time state ────────────────────────────────────────────
    /** Raw date/time string set by [applyFieldValue]. */
    private var selectedText: String? = null

    /** Instruction text shown at the top of the picker dialog. */
    private var instructionText: String? = null

    // ── Resolved picker indices ─────────────────────────────────────────────
    private var selectedDayIndex = -1
    private var selectedHourIndex = -1
    private var selectedMinuteIndex = -1
    private var selectedAmPmIndex = -1

    // ── Wheel option arrays ─────────────────────────────────────────────────
    /** English-canonical option values (for date math). */
    private var dayOptions: Array<String> = arrayOf()
    private var hourOptions: Array<String> = arrayOf()
    private var minuteOptions: Array<String> = arrayOf()
    private var amPmOptions: Array<String> = arrayOf()

    /** Localized display labels for the DAY wheel. */
    private var dayLabels: Array<String> = arrayOf()
    /** Localized display labels for the AM/PM wheel. */
    private var amPmLabels: Array<String> = arrayOf()

    // ── Click listener (opens the picker dialog) ────────────────────────────

    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            Logger2.logDebug(this, "Field clicked " + tdField.name)
            val params = tdField.params
            // The dialog opens only for fields flagged as date pickers and never for view-only
            // ones.
            if (params != null && params.contains("TDFieldOptionDatePicker")) {
                if (!params.contains("TDFieldOptionViewOnly")) {
                    showPickerDialog()
                }
            }
        }
    }

    init {
        initFromField()

        addView(leftIcon)
        statusContainer.addView(lockedIcon)
        addAsyncValidationViews(statusContainer)
        addView(statusContainer)

        applyViewOnlyOption()
        validateIfEligible()

        if (SdkCore.enabled) {
            val screenName = tdField.getScreenName()
            datePickerTextView?.contentDescription = "Date_${tdField.title}|$screenName"
            dayPicker?.setAccessibilityMarker("Day_${tdField.title}|$screenName")
            hourPicker?.setAccessibilityMarker("Hour_${tdField.title}|$screenName")
            minutePicker?.setAccessibilityMarker("Minute_${tdField.title}|$screenName")
            amPmPicker?.setAccessibilityMarker("AmPm_${tdField.title}|$screenName")
        }
    }

    /** Rebuilds the wheel options and the shown text, e.g. after the scheduling delay changed. */
    fun updateDatePicker() {
        initOptions()
        refreshText()
    }

    // ── IntervalFieldContainer ──────────────────────────────────────────────

    override fun startInterval() {
        // titleView is the dialog's Cancel button, and subtitleView is the instruction text.
        titleView?.let { TDFont.setFont(it, FontStyles.mediumFont()) }
        subtitleView?.let { TDFont.setFont(it, FontStyles.lightFont()) }

        dayPicker?.countChildren()
        hourPicker?.countChildren()
        minutePicker?.countChildren()
        amPmPicker?.countChildren()
    }

    override fun stopInterval() {
        val text = selectedText
        if (!text.isNullOrBlank()) {
            if (selectedText != "As soon as possible") {
                try {
                    val dt = SdkUtils.parseRawDate(text)
                    // A missing controller throws here, and the catch below leaves the cached
                    // indices unchanged.
                    val tz: String = controller!!.timeZone
                    val timeZone = try {
                        // An unknown or malformed zone ID falls back to the device default zone
                        // instead of failing the parse.
                        DateTimeZone.forID(tz)
                    } catch (e: Exception) {
                        DateTimeZone.getDefault()
                    }

                    val dtJoda = dt.withZone(timeZone)
                    val currentTimeJoda = DateTime(System.currentTimeMillis())

                    val idx = currentTimeJoda.dayOfYear
                    val targetIdx = dtJoda.dayOfYear
                    // Day-of-year difference plus the ASAP offset gives the wheel index. For
                    // example, today is day 100 and the target is day 101 with ASAP on, so 101 -
                    // 100 + 1 = 2. The calendar comparison uses the device zone for "now" and the
                    // controller zone for the target.
                    val dayIndexCMS = targetIdx - idx + getNextAvailableIndex()

                    val minuteCMS: Int
                    if (dtJoda.minuteOfHour == 0) {
                        // Minute 0 maps to the "00" entry; it is handled apart from other minutes,
                        // which are matched numerically against the options.
                        minuteCMS = indexOfMinuteZero()
                    } else {
                        minuteCMS = indexOfNumber(minuteOptions, dtJoda.minuteOfHour)
                    }

                    val hour24 = dtJoda.hourOfDay
                    val amPmStr = amPmForHour(hour24)
                    val hour12 = to12HourIfNeeded(hour24)
                    val hourCMS = indexOfNumber(hourOptions, hour12)
                    val amPmCMS = indexOfString(amPmOptions, amPmStr)

                    selectedDayIndex = dayIndexCMS
                    selectedHourIndex = hourCMS
                    selectedMinuteIndex = minuteCMS
                    selectedAmPmIndex = amPmCMS
                } catch (e: Exception) {
                    // Unparseable date — leave indices at default; text label
                    // still shows what selectedText holds.
                }
            }
            refreshText()
        } else if (asapEnabled) {
            refreshText()
        } else {
            val d = applyTimeZone(DateTime(System.currentTimeMillis()))

            val clamped = clampToWindow(d.hourOfDay, d.minuteOfHour)

            // Holds the clamped hour and minute; below minHour this is minHour:00.
            var hourIndex = clamped[0]
            var minuteIndex = clamped[1]
            var amPm = amPmForHour(hourIndex)
            var hour12 = to12HourIfNeeded(hourIndex)
            var selectedHour12Index = indexOfNumber(hourOptions, hour12)
            // Rounds the minute up to a wheel step (15, or 20 in 24-hour mode), past the blank at
            // index 0. For example, 0 gives 1 ("00"), 7 gives 2 ("15") and 16 gives 3 ("30").
            var selectedMinute12Index = ceil(minuteIndex / if (has24HoursFormat) 20f else 15f).toInt() + 1
            var selectedAmPmIndex = amPmIndex(amPm)

            var h = maxHour
            var mm = amPmForHour(h)
            var hh = to12HourIfNeeded(h)
            var maxHourIndex = indexOfNumber(hourOptions, hh)
            var maxAmPmIndex = amPmIndex(mm)
            // If "now plus delay" is on the same AM/PM half as maxHour and past it, the default
            // moves to tomorrow at minHour:00. For example, with maxHour 21 and a current time of
            // 21:15, hour index 9 equals the max and the minute is not 0. The 12 o'clock hour is
            // excluded from this check.
            if (maxAmPmIndex == selectedAmPmIndex &&
                hour12 != hourCount &&
                ((maxHourIndex == selectedHour12Index && minuteIndex != 0) ||
                        maxHourIndex < selectedHour12Index)
            ) {
                h = minHour
                mm = amPmForHour(h)
                hh = to12HourIfNeeded(h)

                // This gives -1 if "Tomorrow" is not among the day options. refreshText then shows
                // the first day entry.
                selectedDayIndex = indexOfString(dayOptions, "Tomorrow")

                selectedHour12Index = indexOfNumber(hourOptions, hh)
                minuteIndex = indexOfMinuteZero()
                selectedMinute12Index = 1
                selectedAmPmIndex = amPmIndex(mm)
            }

            // A minute at or past the last wheel step rolls over to the next hour at "00". The
            // hour index wraps to "1" when it steps past the last entry.
            if (minuteIndex >= maxMinute) {
                hh = selectedHour12Index + 1
                if (hh == hourOptions.size) hh = indexOfNumber(hourOptions, 1)
                selectedHour12Index = hh
                selectedMinute12Index = 1

                // Crossing from 11 into 12 flips AM/PM. Going from PM to AM means midnight, so the
                // day also moves to tomorrow.
                if (hour12 == hourCount - 1) {
                    if (amPm == "AM") {
                        selectedAmPmIndex = 2
                    } else {
                        selectedAmPmIndex = 1
                        selectedDayIndex = indexOfString(dayOptions, "Tomorrow")
                    }
                }
            }
            selectedHourIndex = selectedHour12Index
            selectedMinuteIndex = selectedMinute12Index
            // The locals shadow the fields, so the AM/PM field needs an explicit this.
            this.selectedAmPmIndex = selectedAmPmIndex
            refreshText()
        }
    }

    // ── FormFieldView template-method hooks ─────────────────────────────────

    override fun getText(): String = datePickerTextView?.text?.toString() ?: ""

    /** Returns the controller's time zone, or null when it is missing or blank. */
    fun getTimeZone(): String? {
        val timeZone = controller?.timeZone
        // A blank zone string is reported as null, the same as a missing one.
        return if (timeZone != null && !timeZone.isBlank()) timeZone else null
    }

    override fun applyFieldValue(value: String?) {
        selectedText = value
        // Setting a value re-derives the wheel indices and header text from it right away.
        stopInterval()
    }

    override fun getDisplayText(): String? {
        val text: String = this.text
        val controller = controller!!
        return SdkUtils.formatScheduledTime(text, controller.timeZone, has24HoursFormat)
    }

    override fun setContainerEnabled(enabled: Boolean) {
        super.setContainerEnabled(enabled)
        datePickerTextView?.isEnabled = enabled
    }

    override fun setContainerFocusable(focusable: Boolean) {
        datePickerTextView?.isFocusable = focusable
    }

    override fun setContainerFocusableInTouchMode(focusableInTouchMode: Boolean) {
        datePickerTextView?.isFocusableInTouchMode = focusableInTouchMode
    }

    override fun setText(value: String) {
        datePickerTextView?.text = value
        itemChangedListener?.onItemChanged()
    }

    // ── Scheduling delay update ─────────────────────────────────────────────

    /**
     * Updates the scheduling delay and passes it on to the slot scheduler.
     */
    override fun setTimeInterval(interval: Float) {
        timeIntervalSeconds = interval
        // The scheduler is kept in step with later delay changes, not only the one from action
        // data.
        slotScheduler?.leadSeconds = interval
    }

    // ── Initialization ──────────────────────────────────────────────────────

    private fun initFromField() {
        if (tdField.params?.contains("TDFieldOptionNextAvailable") == true) {
            asapEnabled = true
        }

        if (tdField.params?.contains("TDFieldOption24HoursFormat") == true) {
            has24HoursFormat = true
        }

        val action = tdField.action
        val data = action?.data
        if (data != null) {
            minHour = data.optInt("minHour")
            maxHour = data.optInt("maxHour")
            // The delay is read as whole seconds and stored as a Float for setTimeInterval.
            timeIntervalSeconds = data.optInt("schedule_delay").toFloat()
            instructionText = data.optString("instruction_text")
        } else {
            // These defaults correspond to the instruction text: 7AM to 9PM, and 3600 seconds for
            // one hour of lead time.
            minHour = 7
            maxHour = 21
            timeIntervalSeconds = 3600.0f
            var instruction = ""
            if (asapEnabled) {
                instruction = "ASAP visits are 24/7.".localizedOrEmpty() + " "
            }
            instruction += "Scheduled visits are available between 7AM and 9PM, today or tomorrow, but no earlier than 1 hour from now.".localizedOrEmpty()
            instructionText = instruction
        }

        // Without a screen time zone the scheduler uses the device's, as stopInterval does.
        val tz = controller?.timeZone ?: java.util.TimeZone.getDefault().id
        // The scheduler step must match the minute wheel, which uses 20-minute steps in 24-hour
        // mode and 15-minute steps in 12-hour mode.
        val stepMinutes = if (has24HoursFormat) 20 else 15
        slotScheduler = AvailabilityFinder(
            minHour,
            maxHour,
            tz,
            stepMinutes,
            timeIntervalSeconds
        )

        Logger2.logInfo(this, "FormDatePicker, minHour: $minHour, maxHour: $maxHour, timeInterval: $timeIntervalSeconds")

        // Raw pre-selected date/time value from the field template
        if (tdField.text.isNotEmpty()) {
            // An empty template text keeps selectedText null, so stopInterval computes a default
            // from the current time.
            selectedText = tdField.text
        }

        val dateTime = FormTextLabelTextView(context)
        dateTime.gravity = Gravity.CENTER_VERTICAL

        val isLockedOrViewOnly = tdField.params?.contains("TDFieldOptionLocked") == true ||
                tdField.params?.contains("TDFieldOptionViewOnly") == true
        dateTime.isEnabled = !isLockedOrViewOnly

        // Populate wheel options
        initOptions()
        // Set the text header
        refreshText()

        dateTime.setPadding(DimensionUtils2.dpToPx(12), 0, 0, 0)
        dateTime.setOnClickListener(clickListener)
        dateTime.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)

        addView(dateTime)
        setLabelFor(dateTime.id)

        datePickerTextView = dateTime
    }

    /**
     * Populates the day/hour/minute/am-pm option arrays depending on the
     * current time-format mode and ASAP setting.
     */
    private fun initOptions() {
        buildDayOptions()
        buildTimeOptions()
    }

    /** Converts a 24-hour value to the 1..12 clock range (0 maps to 12). */
    private fun to12HourClock(hour24: Int): Int =
        when (val h = hour24 % 12) {
            // Both 0 and 12 map to 12. For example, 13 gives 1 and 0 gives 12.
            0 -> 12
            else -> h
        }

    /** AM/PM label for a 24-hour value: " " in 24-hour mode, else "AM" for 0..11 and "PM" for 12..23. */
    private fun amPmForHour(hour24: Int): String =
        if (has24HoursFormat) " " else if (hour24 >= 12) "PM" else "AM"

    /** Index into [amPmOptions]: 0 in 24-hour mode, else 1 = AM, 2 = PM. */
    private fun amPmIndex(amPm: String): Int =
        if (has24HoursFormat) 0 else if (amPm == "AM") 1 else 2

    /**
     * Returns the hour clamped to the picker window. If [hour24] is below
     * [minHour], it's raised to [minHour] (minute forced to :00). Otherwise returned as-is.
     * Returns hour and minute as IntArray(2) -> [hour24, minute].
     */
    private fun clampToWindow(hour24: Int, minute: Int): IntArray {
        // Only the lower bound is clamped here; times past maxHour are handled in stopInterval.
        return if (hour24 < minHour) {
            intArrayOf(minHour, 0)
        } else {
            intArrayOf(hour24, minute)
        }
    }

    /**
     * Converts a 24-hour value to the display format used by the hour dropdown
     * and the dialog's hour picker. 12-hr mode returns 1..12, 24-hr mode
     * returns [hour24] unchanged.
     */
    private fun to12HourIfNeeded(hour24: Int): Int =
        if (!has24HoursFormat) to12HourClock(hour24) else hour24

    /** Populates the day option array from the [Day] values, with "ASAP" first when enabled. */
    private fun buildDayOptions() {
        // English canonical names — we always compare against the English string.
        var all = Day.values().map { it.string }.toTypedArray()
        // ASAP becomes index 0 and shifts every Day entry by one; getNextAvailableIndex accounts
        // for this.
        if (asapEnabled) {
            all = arrayOf("ASAP") + all
        }
        dayOptions = all
        // Labels shown in the day wheel are translated
        dayLabels = Array(all.size) { i -> all[i].localizedOrEmpty() }
    }

    /** Populates hour, minute, and AM/PM option arrays based on the time format. */
    private fun buildTimeOptions() {
        if (has24HoursFormat) {
            // The blank sits at index 0 and midnight is "00" at the end, so an hour's index equals
            // its number for 1..23.
            hourOptions = arrayOf(
                " ", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
                "11", "12", "13", "14", "15", "16", "17", "18", "19",
                "20", "21", "22", "23", "00"
            )
            // Index 0 is blank here too, so "00" is index 1 in both modes.
            minuteOptions = arrayOf(" ", "00", "20", "40")
            amPmOptions = arrayOf(" ")
            amPmLabels = arrayOf(" ")
            hourCount = 24
            maxMinute = 40
        } else {
            hourOptions = arrayOf(
                " ", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
            )
            minuteOptions = arrayOf(" ", "00", "15", "30", "45")
            val meridiemNames = Meridiem.values().map { it.string }.toTypedArray()
            // A blank is prepended so index 0 stays blank, matching amPmIndex, which uses 1 for AM
            // and 2 for PM.
            amPmOptions = arrayOf(" ") + meridiemNames
            amPmLabels = Array(amPmOptions.size) { i -> amPmOptions[i].localizedOrEmpty() }
            hourCount = 12
            maxMinute = 45
        }
    }

    // ── Date-selected callback (called by the dialog wheels) ────────────────

    /**
     * Invoked by every picker wheel when the user scrolls. Moves all four
     * pickers to the slot resolved by the scheduler, then refreshes the
     * displayed string.
     */
    private fun dateWasSelected() {
        val picker = dayPicker ?: return
        val hourPicker = hourPicker ?: return
        val minutePicker = minutePicker ?: return
        val amPmPicker = amPmPicker ?: return

        // The scheduler may move the requested slot, and every wheel is pushed to the result. A
        // null result resets all wheels to index 0.
        val slot = resolveSelectedSlot()
        val dayIdx: Int
        val minuteIdx: Int
        val hourIdx: Int
        val amPmIdx: Int
        if (slot != null) {
            dayIdx = indexOfString(dayOptions, slot.component1().string)
            val t = slot.component2()
            minuteIdx = indexOfNumber(minuteOptions, t.minute)
            hourIdx = indexOfNumber(hourOptions, to12HourIfNeeded(t.hour))
            amPmIdx = indexOfString(amPmOptions, amPmForHour(t.hour))
        } else {
            // No slot resolved — fall back to the first entries.
            dayIdx = 0
            minuteIdx = 0
            hourIdx = 0
            amPmIdx = 0
        }
        setPickerPosition(picker, dayIdx)
        setPickerPosition(hourPicker, hourIdx)
        setPickerPosition(minutePicker, minuteIdx)
        setPickerPosition(amPmPicker, amPmIdx)
        refreshText()
    }

    // ── Slot resolution ─────────────────────────────────────────────────────

    /**
     * Builds a [TimeSlot] from the currently selected picker indices and
     * passes it through the scheduler.
     */
    private fun resolveSelectedSlot(): TimeSlot? {
        val requested = getCurrentlySelectedSlot() ?: return null
        return slotScheduler?.nextSlot(requested)
    }

    /** Reads the four wheels into a [TimeSlot], or null when a wheel is missing or the values don't form one. */
    private fun getCurrentlySelectedSlot(): TimeSlot? {
        val dayPicker = dayPicker ?: return null
        val hourPicker = hourPicker ?: return null
        val minutePicker = minutePicker ?: return null
        val amPmPicker = amPmPicker ?: return null

        val dayIdx = dayPicker.getValue()
        // Index 0 of the time wheels is the blank entry
        val hourIdx = hourPicker.getValue().coerceAtLeast(1)
        val minuteIdx = minutePicker.getValue().coerceAtLeast(1)
        val amPmIdx = amPmPicker.getValue().coerceAtLeast(1)

        // A day string that Day does not recognise, such as "ASAP", yields no slot.
        val day = Day.fromStringOrNull(dayOptions[dayIdx]) ?: return null
        val hour = hourOptions[hourIdx].toInt()
        val minute = minuteOptions[minuteIdx].toInt()
        val time: TimeOfDay
        if (has24HoursFormat) {
            time = TimeOfDay(hour, minute)
        } else {
            val meridiem = Meridiem.fromString(amPmOptions[amPmIdx])
            // A 12-hour value that cannot be converted yields no slot instead of an exception.
            time = TimeParser.parseTime(hour, minute, meridiem) ?: return null
        }
        return day.of(time)
    }

    /**
     * Moves [time] into the controller's time zone, when it names a valid one,
     * and adds the scheduling delay.
     */
    private fun applyTimeZone(time: DateTime): DateTime {
        var result = time
        // A zone ID that DateTimeZone rejects is treated as absent, and the time stays in its
        // original zone.
        val theTimeZone: DateTimeZone? = controller?.timeZone?.let { tz ->
            try { DateTimeZone.forID(tz) } catch (_: Exception) { null }
        }
        if (theTimeZone != null) {
            result = result.withZone(theTimeZone)
        }
        // The scheduling delay is added whether or not the zone resolved. For example, a delay of
        // 3600 turns 14:10 into 15:10.
        return result.plusSeconds(timeIntervalSeconds.toInt())
    }

    /**
     * Offset of the first [Day] entry in the day wheel: 1 when "ASAP" is
     * listed first, otherwise 0.
     */
    private fun getNextAvailableIndex(): Int = if (asapEnabled) 1 else 0

    /** Sets a picker to [target] only if it's not already there. */
    private fun setPickerPosition(picker: ObservableNumberPicker, target: Int) {
        // Skips redundant moves, so a wheel that is already on target is not repositioned.
        if (picker.getValue() != target) picker.setPosition(target)
    }

    private fun indexOfString(options: Array<String>, key: String): Int {
        return options.indexOfFirst { it == key }
    }

    private fun indexOfNumber(options: Array<String>, n: Int): Int {
        return options.indexOfFirst { it.toIntOrNull() == n }
    }

    /** Returns the index of "00" in the minute options (present in both 12h and 24h modes). */
    private fun indexOfMinuteZero(): Int = indexOfString(minuteOptions, "00")

    /** Rebuilds the label text from the four wheel indices. */
    private fun refreshText() {
        // Read the current picker index if the wheels exist, otherwise fall
        // back to the cached field, so this works before the dialog opens.
        val datePickerIndex = dayPicker?.getValue() ?: selectedDayIndex
        selectedDayIndex = datePickerIndex
        // An index of -1 (no selection yet) or any out-of-range index falls back to the first
        // entry, which is the blank for the time wheels.
        val dateValue = dayOptions.getOrElse(datePickerIndex) { dayOptions.first() }

        val hourPickerIndex = hourPicker?.getValue() ?: selectedHourIndex
        selectedHourIndex = hourPickerIndex
        val hourValue = hourOptions.getOrElse(hourPickerIndex) { hourOptions.first() }

        val minutePickerIndex = minutePicker?.getValue() ?: selectedMinuteIndex
        selectedMinuteIndex = minutePickerIndex
        val minuteValue = minuteOptions.getOrElse(minutePickerIndex) { minuteOptions.first() }

        val amPmPickerIndex = amPmPicker?.getValue() ?: selectedAmPmIndex
        selectedAmPmIndex = amPmPickerIndex
        val amPmValue = amPmOptions.getOrElse(amPmPickerIndex) { amPmOptions.first() }

        // With ASAP on, index 0 of the day wheel is "ASAP", and it replaces the whole time string.
        if (asapEnabled && dateValue == dayOptions[0]) {
            setText("As soon as possible")
            datePickerTextView?.text = "As soon as possible".localizedOrEmpty()
        } else {
            // setText stores the English canonical string and notifies the listener first. The
            // next line then overwrites the header with localized labels, so the text getter
            // returns the localized form.
            setText("$dateValue, $hourValue:$minuteValue $amPmValue")
            // Header view shows the localized day and AM/PM labels
            datePickerTextView?.text = dateValue.localizedOrEmpty() + ", $hourValue:$minuteValue " + amPmValue.localizedOrEmpty()
        }
    }

    // ── Dialog configuration ────────────────────────────────────────────────

    /** Wires up the Cancel button, the instruction text, and delegates each wheel to PickerConfigurator. */
    private fun showPickerDialog() {
        val mHandler = Handler(Looper.getMainLooper())

        val alert = Dialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
        alert.setContentView(LayoutIds.datePickerDialog)
        alert.setOnShowListener {
            // The 500 ms delay gives the dialog time to lay out before accessibility focus moves
            // to the instructions.
            mHandler.postDelayed({
                alert.findViewById<View>(ResourceIds.instructionText)
                    .sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }, 500)
        }
        alert.setOnDismissListener {
            // The dismiss callback is delayed by the same 500 ms and needs a non-null controller.
            mHandler.postDelayed({ controller!!.onPickerDismissed() }, 500)
        }
        alert.show()

        val cancelButton = alert.findViewById<TextView>(ResourceIds.cancelButton)
        if (cancelButton != null) {
            cancelButton.setOnClickListener {
                alert.dismiss()
            }

            val subtitle = alert.findViewById<TextView>(ResourceIds.instructionText)
            if (subtitle != null) {
                subtitle.text = instructionText
            }
            subtitleView = subtitle
        }
        // Assigned even when the lookup found nothing, so startInterval skips styling in that
        // case.
        titleView = cancelButton

        dayPicker = PickerConfigurator.setupDayPicker(
            alert.findViewById(ResourceIds.dayPicker), dayOptions, dayLabels,
            selectedDayIndex, 0xFFE5E5E5.toInt(), ::dateWasSelected
        )

        hourPicker = PickerConfigurator.setupHourPicker(
            alert.findViewById(ResourceIds.hourPicker), hourOptions,
            selectedHourIndex, 0xFFE5E5E5.toInt(), ::dateWasSelected
        )

        minutePicker = PickerConfigurator.setupMinutePicker(
            alert.findViewById(ResourceIds.minutePicker), minuteOptions,
            selectedMinuteIndex, 0xFFE5E5E5.toInt(), ::dateWasSelected
        )

        amPmPicker = PickerConfigurator.setupAmPmPicker(
            alert.findViewById(ResourceIds.amPmPicker), amPmOptions, amPmLabels,
            selectedAmPmIndex, 0xFFE5E5E5.toInt(), ::dateWasSelected
        )

    }

}
