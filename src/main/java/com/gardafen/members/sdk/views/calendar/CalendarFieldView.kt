package com.gardafen.members.sdk.views.calendar

import resources.ResourceIds
import android.graphics.Color
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.fields.localized
import app.fields.applyTypography as applyTextStyle
import app.fields.setBackgroundState
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.calendar.CalendarDataModel

import app.screens.VideoVisitListener
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import app.form2.FieldStyle
import app.ui.AnimatedStateDrawable
import app.ui.AppointmentTimeSlots
import app.ui.FieldErrorDisplay
import app.ui.FieldErrorState
import app.ui.FieldView
import app.ui.findParentGroup as findParentGroupWithDefault
import units.DimensionUtils as DimensionUtils2

/**
 * Field renderer responsible for displaying a calendar date picker and grid of appointment times
 */
internal abstract class CalendarFieldView<M : CalendarDataModel>
/**
 * Creates a new CalendarField view
 *
 * @param activityBase Activity containing the field
 * @param field    Data Model for the view
 */
constructor(private val activityBase: MainActivity2,
            private val field: Field, baseViewController: VideoVisitListener)
    : FrameLayout(activityBase), FieldView, FieldErrorDisplay {
    private val fieldValidator: FieldErrorState
    protected val targetTimeZone: TimeZone
    private val dateFormat: DateFormat
    private val sceneRoot: Lazy<ViewGroup?>

    // Labels / titles
    private var titleView: TextView? = null
    private var timesLabel: TextView? = null
    private var errorContainer: LinearLayout? = null
    private var errorText: TextView? = null
    private var frame: FrameLayout? = null

    // Pickers
    protected var calendarPickerView: TDCalendarPicker? = null
    protected var timeSelectionGrid: SelectionGrid? = null

    protected lateinit var calendarDataModel: M

    /**
     * Whether the field currently shows its error state.
     */
    private var errorShown: Boolean = false


    init {
        fieldValidator = FieldErrorState(field)

        this.targetTimeZone = AppointmentTimeSlots.getTimeZone(baseViewController)
        this.dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        // Resolved lazily because the parent is not known at construction; falls back to the
        // direct parent when no ancestor carries the transition scene root id, and stays null when
        // there is no parent.
        this.sceneRoot = lazy { this.findParentGroupWithDefault(ResourceIds.transitionSceneRoot) ?: parent as? ViewGroup }
    }

    // Resource id of the layout inflated into this view by bindViews; each subclass must supply
    // one that contains the calendar, time grid and error views looked up there.
    protected abstract val layout: Int

    protected open val errorTitle: String
        get() = "Visit date".localized()

    protected fun getSceneRootForTransition(): ViewGroup? {
        return this.sceneRoot.value
    }

    // Runs before visibility changes so the transition captures the old layout; with no scene root
    // the changes simply apply without animation.
    protected open fun animateChanges() {
        val rootView = this.getSceneRootForTransition()
        if (rootView != null) {
            TransitionManager.beginDelayedTransition(rootView)
        }
    }

    override fun getBottomMargin(): Int {
        return 0
    }

    override fun reset() {
        // No-op
    }

    override fun refresh() {
        // No-op
    }

    // Returns the error flag as set by setErrorStatus, so this is true while the error is shown.
    override fun isValid(): Boolean {
        return this.errorShown
    }

    // Clears the grid selection before hiding it, so a hidden grid never reports a previously
    // chosen time.
    fun hideTimeSelection() {
        this.animateChanges()

        if (this.timeSelectionGrid != null) {
            this.timeSelectionGrid!!.clearSelection()
        }

        if (this.timesLabel != null) {
            this.timesLabel!!.visibility = View.GONE
        }

        if (this.timeSelectionGrid != null) {
            this.timeSelectionGrid!!.visibility = View.GONE
        }
    }

    fun showTimeSelection() {
        this.animateChanges()

        if (this.timeSelectionGrid != null) {
            this.timeSelectionGrid!!.visibility = View.VISIBLE
        }
    }

    // Shows only the label; the grid itself is revealed separately by showTimeSelection.
    fun showVisitTimesFor(date: Date) {
        if (this.timesLabel != null) {
            this.timesLabel!!.visibility = View.VISIBLE
            this.timesLabel!!.text = "Visit times for %s*".localized(this.dateFormat.format(date))
        }
    }

    // Called from bindViews after inflation and before the picker is set up, so the picker's
    // filter and date range can read the model.
    protected abstract fun createCalendarDataModel(dataModel: JSONObject, timeZone: TimeZone): M

    /**
     * Inflates the layout, builds the calendar data model and binds the
     * calendar, time selection and error views
     *
     * @param activityBase The activity used to inflate the layout
     */
    fun bindViews(activityBase: MainActivity2) {
        // Must run before anything reads calendarDataModel, because the lateinit property is
        // assigned only here; reading it earlier throws.
        this.field.view = this
        LayoutInflater.from(activityBase).inflate(this.layout, this)

        // Throws if "field_data" is missing or is not a JSONObject.
        val fieldDataModel = this.field.data["field_data"] as JSONObject
        this.calendarDataModel = createCalendarDataModel(fieldDataModel, targetTimeZone)

        this.titleView = findViewById(ResourceIds.visitDateTitle)
        this.titleView?.let {
            it.text = "Visit date*".localized()
            it.setTextColor(-11118761)
            it.applyTextStyle(FieldStyle.LABEL)
        }
        val frameLayout = findViewById<FrameLayout>(ResourceIds.calendarFrame)
        val padding = DimensionUtils2.dpToPx(16)
        frameLayout.setPadding(padding, padding, padding, padding)
        frameLayout.background = buildBackground()
        this.frame = frameLayout


        // Find the prior / next month buttons
        val previousMonthButton = findViewById<ImageView>(ResourceIds.previousMonthButton)
        val nextMonthButton = findViewById<ImageView>(ResourceIds.nextMonthButton)

        // Find the calendar view
        this.calendarPickerView = findViewById(ResourceIds.calendarPicker)
        this.calendarPickerView?.apply {
            // Set up the color / date handling in the calendar view
            setBackgroundColor(Color.TRANSPARENT)
            // The filter reads calendarDataModel on each call, so it follows the model built just
            // above.
            setDateSelectableFilter { date -> calendarDataModel.isDateSelectable(date) }

            // Prime the calendar with the start/end dates
            initCalendar(activityBase, field, calendarDataModel.startDate.time, calendarDataModel.endDate.time, targetTimeZone)

            if (previousMonthButton != null && nextMonthButton != null) {
                // Wire up the month navigation buttons
                setNavigationButtons(previousMonthButton, nextMonthButton)
            }

            // 125 is in dp and converted to pixels before being handed to the picker.
            var dividerHeight = 125
            dividerHeight = DimensionUtils2.dpToPx(dividerHeight)
            setDividerHeight(dividerHeight)

            // Selects the first entry so the picker opens at the start of the range.
            setSelection(0)
        }


        // Time Section
        // -----------------------------------------------------------

        // Time section is hidden by default
        this.timesLabel = findViewById(ResourceIds.visitTimesTitle)
        // Hidden until showVisitTimesFor is called for a picked date.
        this.timesLabel?.apply {
            visibility = View.GONE
            setTextColor(-11118761)
            applyTextStyle(FieldStyle.LABEL)
        }


        this.timeSelectionGrid = findViewById(ResourceIds.timeSelectionGrid)
        this.timeSelectionGrid?.apply {
            visibility = View.GONE
            // Horizontal and vertical item spacing of 16dp and 12dp, converted to pixels.
            setItemSpacing(DimensionUtils2.dpToPx(16), DimensionUtils2.dpToPx(12))
        }

        // Line up the error box
        this.errorContainer = findViewById(ResourceIds.errorContainer)
        val errorImage = findViewById<ImageView>(ResourceIds.errorIcon)
        errorImage?.setColorFilter(-3591910)

        this.errorText = findViewById(ResourceIds.errorMessage)
        this.errorText?.apply {
            setTextColor(-15197927)
            applyTextStyle(FieldStyle.MESSAGE)
        }
    }

    override fun setErrorMessage(message: String?) {
        this.errorText?.text = message
    }

    private fun buildBackground(): AnimatedStateDrawable {
        // The default state draws a white fill with a 1dp stroke and 8dp corner radius; the error
        // state differs only in stroke color.
        val dd = AnimatedStateDrawable.ViewState(Color.WHITE, -7236717, DimensionUtils2.dpToPxFloat(1f), DimensionUtils2.dpToPxFloat(8f))
        val df = dd.copy(strokeColor = -3591910)
        val drawable = AnimatedStateDrawable()
        drawable.setViewState(AnimatedStateDrawable.DrawState.DEFAULT, dd)
        drawable.setViewState(AnimatedStateDrawable.DrawState.ERROR, df)
        return drawable
    }

    // A status of true shows the error; false clears it and notifies the activity before the views
    // are restyled.
    override fun setErrorStatus(status: Boolean) {
        this.errorShown = status
        if (!this.errorShown) {
            activityBase.onFieldErrorCleared()
        }

        // Date and time are flagged separately, so only the part actually lacking a selection
        // turns to the error color.
        val dateWasNotSelected = this.isDateMissing(this.errorShown)
        if (this.titleView != null) {
            this.titleView!!.setTextColor(if (dateWasNotSelected) -3591910 else -11118761)
        }
        if (this.frame != null) {
            this.frame!!.setBackgroundState(dateWasNotSelected)
        }

        val timeWasNotSelected = this.isTimeMissing(this.errorShown)
        if (this.timesLabel != null) {
            this.timesLabel!!.setTextColor(if (timeWasNotSelected) -3591910 else -11118761)
        }
        if (this.timeSelectionGrid != null) {
            this.timeSelectionGrid!!.setErrorStatus(timeWasNotSelected)
        }

        // Animates only when the error appears; clearing it changes the views without a
        // transition.
        if (this.errorShown) {
            this.animateChanges()
        }
        if (this.errorContainer != null) {
            this.errorContainer!!.visibility = if (this.errorShown) View.VISIBLE else View.GONE
        }
    }

    /**
     * If error status is required, then check to see if the [calendarPickerView] lacks a date
     *
     *
     * If error status is not required, then just return false
     *
     * @return true if error status is required and [calendarPickerView] has no selected date.
     */
    protected open fun isDateMissing(errorStatus: Boolean): Boolean {
        // With no picker, selectedDate is null here, so a shown error marks the date as missing.
        return if (errorStatus) calendarPickerView?.selectedDate == null else false
    }

    /**
     * If error status is required, then check to see if the [timeSelectionGrid] lacks a time
     *
     *
     * If error status is not required, then just return false
     *
     * @return true if error status is required and [timeSelectionGrid] has no selected time.
     */
    protected open fun isTimeMissing(errorStatus: Boolean): Boolean {
        // With no grid, time is never reported missing, unlike the date check above.
        return if (errorStatus) timeSelectionGrid != null && !timeSelectionGrid!!.hasSelection() else false
    }

    // Month height is measured again only when this view's bounds change; findViewById throws if
    // the layout has no calendar picker.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            findViewById<TDCalendarPicker>(ResourceIds.calendarPicker).measureMonthHeight()
        }
    }

    override fun getField(): Field {
        return this.field
    }

    override fun getFieldErrorMessage(): String? {
        return fieldValidator.fieldErrorMessage
    }

    abstract override fun getFieldValue(): Any?

    abstract override fun setFieldValue(value: Any?)
}

/** The month list of calendar fields: one month in view, stepped with the previous/next buttons. */
class TDCalendarPicker(context: android.content.Context, attrs: android.util.AttributeSet?) :
    com.squareup.timessquare.CalendarPickerView(context, attrs) {

    fun initCalendar(activity: MainActivity2, field: Field, start: Date, end: Date, timeZone: TimeZone) {
        init(start, end, Locale.getDefault())
    }

    fun setNavigationButtons(previous: View, next: View) {
        previous.setOnClickListener { smoothScrollToPosition(maxOf(firstVisiblePosition - 1, 0)) }
        next.setOnClickListener { smoothScrollToPosition(minOf(firstVisiblePosition + 1, count - 1)) }
    }

    fun measureMonthHeight() {
        val month = getChildAt(0) ?: return
        if (layoutParams != null && layoutParams.height != month.height) {
            layoutParams.height = month.height
            requestLayout()
        }
    }
}
