/*
 * Shows a field's options as a horizontally scrolling row of tappable text chips and tracks which
 * one is chosen. The constructor builds one TextView per option inside a LinearLayout and records
 * the option flagged as selected. It wires each chip's click to selectOption, which restyles every
 * chip, stores the new index and option, and notifies the single listener. selectByValue takes the
 * same path using an option value, while refresh reapplies only the typography. getFieldValue
 * reads back the chosen option's value as a string.
 */
package com.gardafen.members.sdk.views

import app.accessibility3.AccessibilityHelper
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.children
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.FieldOption
import units.DimensionUtils as DensityUtils
import design.Typography
import app.fields.applyTypography
import app.form2.FieldRenderer
import form.ShimmerConstants
import app.ui.ColorUtils2
import app.ui.FieldView
import app.ui.StringFormatter
import app.ui.TabDrawables
import app.accessibility.TypographyUtils
import units.DimensionUtils as DimensionUtils2

/**
 * View for displaying a horizontally scrollable list of selectable options.
 */
class FieldSelectorView(context: Context, private val field: Field) : HorizontalScrollView(context), FieldView {
  companion object {
    fun create(context: Context, parent: ViewGroup, field: Field, index: Int): Boolean {
      val helper = FieldRenderer
      // Always reports success, and field margins are applied only when the parent is a
      // ConstraintLayout.
      helper.addViewAt(FieldSelectorView(context, field), parent, index)
      if (parent is ConstraintLayout) {
        helper.applyFieldMargins(context, field)
      }
      return true
    }
  }

  interface OnSelectionChangeListener {
    fun onSelectionChanged()
  }

  private val container = LinearLayout(context)
  private val options = field.options
  private var selectedOption: FieldOption? = null
  private var selectedIndex: Int = 0
  private var listener: OnSelectionChangeListener? = null
  /**
   * Resolved once here and returned unchanged by getBottomMargin.
   */
  private val bottomMargin = TypographyUtils.resolveDimension(context, Typography.BODY_FONT_S)

  init {
    val inset = TypographyUtils.resolveDimension(context, Typography.INSET_S)

    // Apply outer margin to the field, unless optionSkipVerticalPadding is set to true.
    if (field.params?.contains("TDFieldOptionSkipVerticalPadding") == true) {
      // When optionSkipVerticalPadding is set, use no margin.
    } else {
      // Must run before the container params below, which add field.topMargin to the top margin.
      field.topMargin = inset
    }
    val containerParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
      // Footer fields get no horizontal margin, and other fields get the LAYOUT_M dimension on
      // both sides.
      val slb = if (field.isFooter) 0 else TypographyUtils.resolveDimension(context, Typography.LAYOUT_M)

      // Padding from component configuration adds to margin already applied
      val fieldPadding = field.padding
      setMargins(( slb), DensityUtils.toPixels(
        DimensionUtils2.resolve(fieldPadding.top)) + field.topMargin, slb, DensityUtils.toPixels(
        DimensionUtils2.resolve(fieldPadding.bottom)))
    }

    layoutParams = containerParams

    setHorizontalScrollBarEnabled(false)
    this.overScrollMode = View.OVER_SCROLL_NEVER

    // Determine options.
    val optionCorner0 =  TypographyUtils.resolveDimension(context, Typography.LAYOUT_S)
    // Children are added in the same order as options, and updateSelection and selectOption rely
    // on that to map a chip position to an option. If several options are flagged selected, the
    // last one wins. If none is, selectedOption stays null and getFieldValue returns an empty
    // string until a chip is chosen.
    options.forEachIndexed { index, option ->
      val selected = option.selected
      val optionText = option.text
      val button = createOptionView(optionCorner0, inset, optionText, selected, index)
      container.addView(button)
      if (selected) {
        selectedIndex = index
        selectedOption = option
      }
    }

    addView(container)
    field.view = this
  }

  private fun setupAccessibility(option: TextView) {
    ViewCompat.setAccessibilityDelegate(option, OptionAccessibilityDelegate(option))
  }

  /**
   * Accessibility delegate for a single option view.
   */
  private class OptionAccessibilityDelegate(option: TextView) : AccessibilityHelper(
    option,
    StringFormatter.create(),
    { SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled }) {
    // Only clickable chips get the select hint, and other chips get none.
    override val hint: String? get() {
      val view = accessibleView as TextView
      return if (view.isClickable) {
        formatString("Double tap to select.")
      } else null
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
      super.onInitializeAccessibilityNodeInfo(host, info)
      val view = accessibleView as TextView
      // Clickable chips are reported as buttons and other chips as plain text.
      info.className = if (view.isClickable) Button::class.qualifiedName else TextView::class.qualifiedName
    }

    // The spoken title is the chip's own text.
    override val baseTitle: String? get() {
      val view = accessibleView as TextView
      return view.text?.toString()
    }
  }

  private fun styleOption(option: TextView, isSelected: Boolean, forAccessibility: Boolean) {
    // Selected chips use the bold button style, and the others use the regular one.
    val style = if (isSelected) {ShimmerConstants.BUTTON_MEDIUM_BOLD} else {ShimmerConstants.BUTTON_MEDIUM}
    option.applyTypography(style)
    /** for accessibility */
    if (forAccessibility) {
      // isSelected changes only when forAccessibility is true. Because of this, refresh changes
      // the font weight without touching the selected state set by the last click.
      option.isSelected = isSelected
    }
  }

  private fun updateSelection(position: Int, forAccessibility: Boolean) {
    // A chip's position equals its option index, because every child of container is a TextView
    // added in options order.
    container.children.filterIsInstance<TextView>().forEachIndexed { index, button ->
      styleOption(button, index == position, forAccessibility)
    }
  }

  /**
   * optionHeight receives the LAYOUT_S dimension from init. padding is the INSET_S inset, used for
   * both the horizontal margins and the inner padding.
   */
  private fun createOptionView(optionHeight: Int, padding: Int, optionText: String, isSelected: Boolean, index: Int): TextView =
    TextView(context).apply {
      layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, optionHeight).apply {
        setMargins(padding, 0, padding, 0)
      }
      setPadding(padding, 0, padding, 0)
      gravity = Gravity.CENTER

      text = optionText
      setTextColor(TabDrawables.createTextColorStateList())
      background =
          TabDrawables.createStateDrawable(ColorUtils2.parseColor(this@FieldSelectorView.context, field.color), 0xFFE2F3FF.toInt())

      styleOption(this, isSelected, true)

      // Each chip captures its own index, so a click selects that chip's option.
      setOnClickListener { selectOption(index) }
      setupAccessibility(this)
    }

  private fun selectOption(index: Int) {
    // The chips are restyled and the state is updated before the listener runs, so the listener
    // sees the new selectedOption through getFieldValue.
    updateSelection(index, true)
    selectedOption = options[index]
    selectedIndex = index
    listener?.onSelectionChanged()
  }

  override fun refresh() {
      // When no option started out selected, selectedIndex is 0, so this bolds the first chip even
      // though getFieldValue still returns an empty string.
      updateSelection(selectedIndex, false)
  }

  override fun reset() {
    // Nothing
  }

  fun selectByValue(segmentValue: String) {
    // Picks the first option whose value matches. If nothing matches, the selection stays
    // unchanged and no callback fires.
    val segmentId = options.indexOfFirst { it.value == segmentValue }
    if (segmentId != -1) {
      selectOption(segmentId)
    }
  }

  override fun getFieldValue(): String = selectedOption?.value ?: ""

  override fun getBottomMargin(): Int = bottomMargin

  override fun getField(): Field = field

  /**
   * The value is ignored, so the selection changes only through clicks or selectByValue.
   */
  override fun setFieldValue(value: Any) {}

  fun setOnSelectionChangeListener(listener: OnSelectionChangeListener) {
    // Replaces any earlier listener, because only one is held.
    this.listener = listener
  }
}
