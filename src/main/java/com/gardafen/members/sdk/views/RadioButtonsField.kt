/*
 * A radio-button group field. Each entry of field.options holds a FieldOptionView, and the field's
 * value and name come from scanning the options in order for the checked one. When clearErrorsFor
 * runs for a view, every other checked view is unchecked, the controller gets an onItemSelect
 * action naming the chosen option, and then the selection listener runs.
 */
package com.gardafen.members.sdk.views

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.fields.actionEventStates
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.FieldOption
import com.gardafen.members.sdk.data.field.FieldActionEvent
import app.screens.VideoVisitListener
import app.form2.FieldRenderer

class RadioButtonsField(activity: MainActivity, controller: VideoVisitListener, field: Field) : FormCheckboxContainer(activity, field, controller) {

    companion object {
        val typeName = "formRadioButtons"
        /**
         * Always returns true. Margins are applied only when the root is a ConstraintLayout.
         */
        fun create(context: MainActivity, root: ViewGroup, field: Field, position: Int, controllerActions: VideoVisitListener): Boolean {
            val label = RadioButtonsField(context, controllerActions, field);
            FieldRenderer.addViewAt(label, root, position)
            if (root is ConstraintLayout) {
                FieldRenderer.applyFieldMargins(context, field)
            }
            return true
        }
    }
    private var selectionChangeListener: ActionListener? = null;
    /**
     * The first option whose view is a checked FieldOptionView. It is null when none is checked or
     * the options are empty.
     */
    private val selectedFieldOption: FieldOption?
        get() {
            this.field.options.forEach {

                val fieldOption = it;
                val view = fieldOption.view;
                if (view is FieldOptionView && view.isChecked) {
                    return fieldOption;
                }
            }
            return null;
        }

    /**
     * False when nothing is checked, and also when the checked option's value is null.
     */
    fun hasValue(): Boolean {
        return getFieldValue() != null
    }

    override fun getCheckboxMode() =  FieldOptionView.FieldOptionMode.MODE_RADIOBUTTON

    fun getSelectedFieldName(): String? {
        return selectedFieldOption?.name;
    }

    override fun clearErrorsFor(checkbox: FieldOptionView) {

        field.options.forEach { it ->
            var view = it.view;
            if (view is FieldOptionView) {
                if (view == checkbox) {
                    // Fires for the given checkbox even when it was already the only checked
                    // option.
                    val changeEvent = FieldActionEvent("onItemSelect", it.name)
                    getController().onFieldAction(changeEvent, field.actionEventStates);
                } else if (view.isChecked) {
                    view.setChecked(false);
                }
            }
        }
        super.clearErrorsFor(checkbox)
        selectionChangeListener?.onAction();
    }
    override fun getFieldValue(): String? {
        val options = field.options
        // Options whose view is not a FieldOptionView are skipped, and return@forEach only moves
        // on to the next option. Example: option A unchecked and option B checked with value "2"
        // give "2".
        options.forEach { it ->
            var view = it.view;
            if (view is FieldOptionView) {
                val fieldOption = it;
                if (view.isChecked) {
                    return fieldOption.value;
                }
                return@forEach;
            }
        }
        return null;
    }

    fun setSelectionChangeListener(selectionChangeListener: ActionListener) {
        this.selectionChangeListener = selectionChangeListener
    }
}
