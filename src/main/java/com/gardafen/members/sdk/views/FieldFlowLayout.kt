/*
 * Lays out a field's child fields as a wrapping row using a ConstraintLayout Flow helper.
 * Constructing it makes it the field's view, reads its style and spacing from the field data, then
 * renders each child into the root ConstraintLayout and references their ids. The flow holds none
 * of those views itself; it only arranges siblings by id. create picks or makes a
 * FieldContainerLayout to act as that root, adds the flow to it, and applies the field's margins.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import app.form2.FieldContainerLayout
import app.form2.FieldRenderer
import app.json.tryParseJSONProperty as parseAsOrNull
import app.ui.SdkUtils
import app.ui.StringSource
import com.gardafen.members.sdk.MainActivity2
import com.gardafen.members.sdk.data.Field
import enums2.EnumAdapter
import units.dp

class FieldFlowLayout(
    context: Context,
    private val rootView: ConstraintLayout,
    private val field: Field,
    private val uiFactory: FieldRenderer,
) : Flow(context) {

    /**
     * value is the ConstraintLayout chain style passed to setHorizontalStyle; string is the text
     * matched against the "flow_style" field data.
     */
    enum class FlowStyle(override val string: String, private val value: Int) : StringSource {
        PACKED("packed", 2),
        SPREAD_INSIDE("spread_inside", 1),
        ;

        fun getValue(): Int = value

        companion object Factory : EnumAdapter<FlowStyle>(FlowStyle::class)
    }

    init {
        field.view = this
        configureFlowLayout()
        // Children are rendered and their ids collected last, once the flow's own layout params
        // and chain settings are in place.
        referencedIds = buildChildViews().toIntArray()
    }

    private fun getFlowStyle(): FlowStyle {
        // Falls back to SPREAD_INSIDE when the key is missing, is not a string, or names no known
        // style; "packed" gives PACKED.
        return SdkUtils.getFieldDataValue(field, "flow_style").parseAsOrNull<String>()?.let { FlowStyle.Factory.fromStringOrNull(it) } ?: FlowStyle.SPREAD_INSIDE
    }

    /**
     * The child is rendered into rootView, not into the flow, and its width is forced to wrap
     * content so the chain can break it onto a new row. Its view must carry
     * ConstraintLayout.LayoutParams for updateLayoutParams to apply.
     */
    private fun wrapChildAndGetId(field: Field): Int {
        uiFactory.renderField(rootView, -1, field)

        field.view.updateLayoutParams<ConstraintLayout.LayoutParams> {
            width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }

        return field.view.id
    }

    /**
     * Reference order, and so the order in the chain, follows each layout's containerFields in
     * turn.
     */
    private fun buildChildViews(): List<Int> = field.fieldLayouts.flatMap { it.containerFields }.map(::wrapChildAndGetId)

    /**
     * Returns null when the value is missing or is not an int, so the matching gap setter is
     * skipped.
     */
    private fun readIntOrNull(key: String): Int? = SdkUtils.getFieldDataValue(field, key).parseAsOrNull<Int>()?.dp

    private fun configureFlowLayout() {
        // Constraining both start and end to the parent with MATCH_CONSTRAINT makes the flow as
        // wide as the parent, which gives WRAP_CHAIN a width to wrap against.
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }
        setHorizontalStyle(getFlowStyle().getValue())
        readIntOrNull("horizontal_spacing")?.let { setHorizontalGap(it) }
        readIntOrNull("vertical_spacing")?.let { setVerticalGap(it) }
        setWrapMode(Flow.WRAP_CHAIN)
        // A bias of 0 places each row's chain toward the start edge.
        setHorizontalBias(0f)
    }

    companion object {
        fun create(
            context: MainActivity2,
            root: ViewGroup,
            field: Field,
            i: Int,
            uiFactory: FieldRenderer,
        ): Boolean {
            // root is reused when it is already a FieldContainerLayout; otherwise a new container
            // is inserted into root at index i.
            val container = if (root is FieldContainerLayout) {
                root
            } else {
                FieldContainerLayout(context, field).also { FieldRenderer.addViewAt(it, root, i) }
            }
            FieldFlowLayout(context, container, field, uiFactory).also { FieldRenderer.addViewAt(it, container, -1) }
            FieldRenderer.applyFieldMargins(context, field)
            return true
        }
    }
}
