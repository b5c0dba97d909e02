/*
 * Shows a field as a titled row with a switch on the right, and keeps the switch state in the
 * field's options named "Y" and "N". The switch starts on when field.text matches the Y option.
 * Each toggle selects the matching option, writes its name into field.text and calls
 * checkedChangeListener, and getFieldValue maps the current state back to that option's value.
 * When SdkCore.enabled is false, the switch is hidden from accessibility and a click anywhere on
 * the cell clicks the switch. When it is true, the cell and the switch get content descriptions
 * built from the field name and screen name.
 */
package com.gardafen.members.sdk.views

import ai.ResourceIds
import android.graphics.Color
import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import app.fields.applyTypography
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import app.ui.getScreenName
import app.form2.FieldRenderer
import app.form2.FieldStyle
import units.dpToPx as dpToPxInt
import app.accessibility.SwitchAccessibility

class SwitchFieldCell(mainAct: MainActivity, field: Field): BaseFieldView(mainAct, field) {

    companion object {
        val typeName = "cellWithSwitch"
        /**
         * Always returns true; margins are added only for a ConstraintLayout root.
         */
        fun create(context: MainActivity, root: ViewGroup, field: Field, position: Int): Boolean {
            val label = SwitchFieldCell(context, field);
            FieldRenderer.addViewAt(label, root, position)
            if (root is ConstraintLayout) {
                FieldRenderer.applyFieldMargins(context, field)
            }
            return true
        }
    }

    /**
     * Set only through setOnCheckedChangeListener. onSwitchChecked calls it after the field has
     * been updated.
     */
    var checkedChangeListener: SwitchControl.OnCheckedChangeListener? = null
        private set;
    private val switchView: SwitchControl;
    init {
        super.applyMargins()
        addTextView(Color.parseColor("#ff565757"))
        // labelFor points at the title only when a title is present, and the branch below may
        // point it at the switch instead.
        if (field.title.length > 0) {
            titleView.text = field.title;
            labelFor = titleView.id
        }
        switchView = SwitchControl(mainAct)
        switchView.id = ResourceIds.cellSwitch
        // Neither child takes focus by itself.
        switchView.isFocusable = false;
        titleView.isFocusable = false;
        if (!SdkCore.enabled) {
            switchView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            labelFor = switchView.id
            setOnClickListener { clickSwitch(it, this) }
        }

        switchView.setOnCheckedChangeListener { view, isChecked -> onSwitchChecked(field, isChecked, this, view as SwitchControl)}
        // The switch is on when the field's current value belongs to the "Y" option
        val isOn = field.options.any { (it.value == field.text || it.name == field.text) &&  it.name == "Y"}
        switchView.isChecked = isOn

        // The cast needs addTextView to have given the title RelativeLayout params. The title is
        // laid out left of the switch so that the two do not overlap.
        val fieldLayoutParams = titleView.layoutParams as RelativeLayout.LayoutParams
        fieldLayoutParams.addRule(RelativeLayout.LEFT_OF, switchView.id)
        fieldLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

        val switchLayout = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        switchLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        switchLayout.addRule(RelativeLayout.CENTER_VERTICAL)
        switchLayout.marginEnd = 8.dpToPxInt()

        switchView.layoutParams = switchLayout
        addView(switchView)

        super.addTopDivider()
        super.addBottomDivider()

        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        ViewCompat.setAccessibilityDelegate(this, SwitchAccessibility(this, field, titleView, switchView))

        if (SdkCore.enabled) {
            contentDescription = "_CellWithSwitch_${field.name}|${field.getScreenName()}"
            switchView.contentDescription = "_Switch_${field.name}|${field.getScreenName()}"
        }
    }
    private fun clickSwitch(v: View, fieldCell: SwitchFieldCell) {
        fieldCell.switchView.performClick()
    }
    /**
     * Only the option named after the new state ("Y" or "N") is selected; the others are cleared.
     */
    private fun onSwitchChecked(field: Field, isOn: Boolean, fieldCell: SwitchFieldCell, switch: SwitchControl) {
        // Example: turning the switch on with options Y and N leaves Y selected, N cleared and
        // field.text set to "Y".
        val name = if (isOn) "Y" else "N";
        field.options.forEach { it.selected = it.name == name }
        field.text = name;
        fieldCell.checkedChangeListener?.onCheckedChanged(switch, isOn)
    }
    /**
     * Resetting leaves both the switch and the field unchanged.
     */
    override fun reset() {
    }
    override fun applyFont() {
        titleView.applyTypography(FieldStyle.TITLE)
    }
    fun isSwitchOn(): Boolean {
        return switchView.isChecked;
    }
    fun setChecked(checked: Boolean) {
        switchView.isChecked = checked;
    }
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled);
        // Keeps the switch's enabled state in step with the cell's.
        switchView.isEnabled = enabled;
    }
    override fun setFieldValue(value: Any?) {
        // Matches by value, not by name, and with no match nothing changes. A match turns the
        // switch on only when that option is named "Y", and writes the option's name into
        // field.text.
        field.options.firstOrNull { it.value == value }?.let {
            val checked = it.name == "Y";
            switchView.isChecked = checked;
            it.selected = checked
            field.text = it.name;
        }
    }
    override fun getFieldValue(): String {
        // Example: with the switch on and option Y valued "1" the result is "1". When no option is
        // named for the current state, the result is an empty string.
        val isSelected = if (switchView.isChecked) "Y" else "N"
        val value = field.options.find { it.name == isSelected }?.value
        return value ?: ""
    }
    fun setOnCheckedChangeListener(listener: SwitchControl.OnCheckedChangeListener?) {
        checkedChangeListener = listener
    }
}
