/*
 * A ConstraintLayout that hosts a container field's child field views and acts as a single field
 * for them. Values pass through it as a map keyed by each child's field name, and refresh and
 * validation calls are forwarded or delegated. A ViewDecorator supplies the background, border,
 * corner radius and shadow. Children are clipped to a rounded rectangle that is rebuilt on every
 * size change. A progress shade and spinner appear over the content between onAccept and onCancel.
 * The companion builds the layout, inserts it into a parent and asks a FieldRenderer to fill it.
 */
package app.form2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import app.ui.DialogCallbacks
import app.ui.ErrorDisplay
import app.ui.ErrorHolder
import app.ui.FieldView
import app.ui.Logger2
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Layout
import com.gardafen.members.sdk.views.SpinnerFieldView
import com.gardafen.members.sdk.views.spinner.ProgressSpinner
import overlay.LayoutContainer
import overlay.ViewDecorator

class FieldContainerLayout(context: Context, private val tdField: Field): ConstraintLayout(context), FieldView, DialogCallbacks, LayoutContainer, ErrorDisplay {

    override fun getField(): Field = tdField
    /**
     * Holds this container's error state; isValid and both error setters go only through it.
     */
    private val errorView = ErrorHolder()
    /**
     * A single ConstraintSet shared by the lazy overlays and createAndAttach; each applyTo pushes
     * every constraint collected so far onto this layout.
     */
    val constraintSet = ConstraintSet()
    private val clipRect = RectF()
    private val clipPath = Path()
    private val decorator = ViewDecorator(this)

    /**
     * Built on first access, so the first onAccept or onCancel creates it. Width and height 0 mean
     * match-constraint, and all four sides are tied to the parent, so it covers the whole
     * container.
     */
    private val progressShade by lazy {
        View(context).apply {
            id = View.generateViewId()
            setBackgroundColor(0xDFFFFFFF.toInt())

            addView(this)
            constraintSet.constrainWidth(id, 0)
            constraintSet.constrainHeight(id, 0)
            constraintSet.connect(id, 1, 0, 1, 0)
            constraintSet.connect(id, 2, ConstraintSet.PARENT_ID, 2)
            constraintSet.connect(id, 3, ConstraintSet.PARENT_ID, 3)
            constraintSet.connect(id, 4, ConstraintSet.PARENT_ID, 4)
            constraintSet.applyTo(this@FieldContainerLayout)
        }
    }

    /**
     * Also lazy; it keeps the spinner size from SpinnerFieldView and is centred by tying all four
     * sides to the parent.
     */
    private val progressSpinner by lazy {
        ProgressSpinner(context).apply {
            id = View.generateViewId()
            this@FieldContainerLayout.addView(this)
            val spinnerSize = SpinnerFieldView.getSpinnerSize(context)

            constraintSet.constrainWidth(id, spinnerSize)
            constraintSet.constrainHeight(id, spinnerSize)
            constraintSet.connect(id, 1, ConstraintSet.PARENT_ID, 1)
            constraintSet.connect(id, 2, ConstraintSet.PARENT_ID, 2)
            constraintSet.connect(id, 3, ConstraintSet.PARENT_ID, 3)
            constraintSet.connect(id, 4, ConstraintSet.PARENT_ID, 4)
            constraintSet.applyTo(this@FieldContainerLayout)
        }
    }

    init {
        // Gives the field a back-reference to this view.
        tdField.view = this
        // Clears the ViewGroup default that skips drawing for this view.
        setWillNotDraw(false)

        if (tdField.layout != null) {
            bindLayout(tdField.layout, false)
        }
    }

    private fun updateClipPath() {
        // The bottom edge is raised by the shadow inset, so children are not drawn over the shadow
        // strip. For example, at 200 px tall with a 6 px inset, the clip ends at 194.
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat() - decorator.getShadowInset())
        clipPath.reset()
        clipPath.addRoundRect(clipRect, decorator.getCornerRadius(), decorator.getCornerRadius(), Path.Direction.CW)
    }

    override fun bindLayout(layout: Layout, redraw: Boolean) {
        decorator.bindLayout(layout, redraw)
    }

    override fun reset() {
        // Nothing
    }

    /**
     * Fixes the paint order: the decorator's background goes under the children and its border
     * goes over them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        decorator.drawBackground(canvas)
        super.dispatchDraw(canvas)
        decorator.drawBorder(canvas)
    }

    override fun drawChild(canvas: Canvas, child: View?, drawingTime: Long): Boolean {
        // The path stays empty until the first size change, so until then children are drawn
        // without clipping.
        if (!clipPath.isEmpty) {
            canvas.clipPath(clipPath)
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onAccept() {
        progressShade.visibility = View.VISIBLE
        progressSpinner.visibility = View.VISIBLE
    }

    override fun onCancel() {
        progressShade.visibility = View.GONE
        progressSpinner.visibility = View.GONE
    }

    override fun getBottomMargin(): Int {
        return 0
    }

    override fun isValid(): Boolean {
        return errorView.isValid()
    }

    override fun refresh() {
        // Reaches direct children only; a nested container forwards the call on through its own
        // refresh.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is FieldView) {
                child.refresh()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
        // After the clip is rebuilt, the decorator's cached bounds are cleared so it measures
        // again at the new size.
        decorator.clearBounds()
    }

    override fun setErrorMessage(message: String?) {
        errorView.setErrorMessage(message)
    }

    override fun setErrorStatus(status: Boolean) {
        errorView.setErrorStatus(status)
    }

    override fun setFieldValue(value: Any?) {
        // Any value that is not a HashMap is ignored. Children whose field name is missing from
        // the map keep their current value.
        if (value !is HashMap<*,*>) {
            return
        }

        @Suppress("UNCHECKED_CAST")
        val values = value as HashMap<String, Any?>

        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if(child is FieldView) {
                if(child.field != null && values.containsKey(child.field.name)) {
                    child.setFieldValue(values[child.field.name])
                }
            }
        }
    }

    override fun setLayerType(layerType: Int, paint: Paint?) {
        // When the decorator draws a drop shadow on API levels below P, a software layer is forced
        // whatever type the caller asked for.
        val layerType: Int = if (decorator.isDropShadow() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            LAYER_TYPE_SOFTWARE
        } else {
            layerType
        }
        super.setLayerType(layerType, paint)
    }

    override fun getFieldValue(): HashMap<String, Any?>? {
        // Each child's getFieldValue runs twice: once in this filter and again below. If two
        // children share a field name, the later one wins.
        val views = children.filterIsInstance<FieldView>().filter { it.field != null && it.getFieldValue() != null }.toList()

        if (views.isEmpty()) return null

        val rtn = HashMap<String, Any?>()

        views.forEach { fieldView ->
            val name = fieldView.field.name
            val value = fieldView.getFieldValue()
            rtn[name] = value
        }

        return rtn
    }

    companion object {
        const val CORNER_RADIUS = 8

        /**
         * Order matters: the view is built, inserted at index, and has its constraints applied
         * before margins are set and the renderer fills it. Only the first field layout's
         * container fields are rendered. The method returns true whether or not rendering
         * succeeded; failures are only logged.
         */
        fun createAndAttach(context: MainActivity, parentContainer: ViewGroup, tdField: Field, index: Int, uiFactory: FieldRenderer): Boolean {
            val layout = FieldContainerLayout(context, tdField)

            FieldRenderer.addViewAt(layout, parentContainer, index)
            layout.constraintSet.applyTo(layout)

            FieldRenderer.applyFieldMargins(context, tdField)

            try {
                val fields = tdField.fieldLayouts[0].containerFields

                // Children take the container's screen only when the SDK is enabled.
                if (SdkCore.enabled) {
                    fields?.forEach { child ->
                        child.screen = tdField.screen
                    }
                }

                uiFactory.renderContainer(layout, tdField, fields!!)
            } catch (e: Exception) {
                Logger2.logError(this, "setContainerLayout error: " + e.message)
                return true
            }
            return true
        }
    }

}
