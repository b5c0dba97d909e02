/*
 * TDDialog is an ActiveAndroid model for a dialog belonging to a screen. Several persisted columns
 * have in-memory counterparts: padding beside dbPadding, data beside dbData, and fields beside the
 * Field rows returned by dbFields. deepCopy builds a detached copy bound to a given screen, so
 * that the copy's fields and layout refer back to the copy rather than the original. mapFieldTitle
 * renames a field found by its name.
 */
package com.gardafen.members.sdk.data

import app.ui.findFieldWhere
import com.activeandroid.Model
import com.newrelic.agent.android.instrumentation.Instrumented
import com.gardafen.members.sdk.views.Padding
import org.json.JSONException
import org.json.JSONObject
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import app.form2.EnterTransition
import app.form2.ExitTransition
import app.form2.TransitionType

@Instrumented
@Table(name = "dialogs")
class TDDialog : Model() {

    @Column(name = "padding")
    var dbPadding: String? = null

    @Column(name = "layout")
    var layout: Layout? = null

    var padding: Padding? = null

    @Column(name = "screen")
    var screen: Screen? = null

    @Column(name = "shade_color")
    var shadeColor: String? = null

    var fields: MutableList<Field> = mutableListOf()

    @Column(name = "duration")
    var duration: Long = 200

    @Column(name = "name")
    var name: String = ""

    @Column(name = "transition")
    var transition: TransitionType = TransitionType.NONE

    @Column(name = "enter_animation")
    var enterAnimation = EnterTransition.SLIDE_FROM_BOTTOM

    @Column(name = "exit_animation")
    var exitAnimation = ExitTransition.SLIDE_TO_BOTTOM

    @Column(name = "data")
    var dbData: ByteArray = ByteArray(0)

    var data: JSONObject? = null

    /**
     * Queries Field rows whose "dialog" column references this dialog, independent of the
     * in-memory fields list.
     */
    fun dbFields(): List<Field> = this.getMany(Field::class.java, "dialog")

    /**
     * Returns a deep copy of this object.
     */
    fun deepCopy(screen: Screen?): TDDialog? {

        val copy = TDDialog()

        try {
            // Reparsing the serialized text gives an independent JSONObject, so edits to the
            // copy's data leave the original untouched; a parse failure leaves copy.data null.
            copy.data = data?.let { JSONObject(it.toString()) }
        } catch (e: JSONException) {
        }

        copy.name = this.name
        copy.transition = this.transition
        copy.enterAnimation = this.enterAnimation
        copy.exitAnimation = this.exitAnimation
        copy.shadeColor = this.shadeColor
        copy.duration = this.duration
        copy.screen = screen
        // The same Padding instance is shared with the original, not duplicated.
        copy.padding = this.padding

        this.fields.forEach {
            // Each field is copied, pointed at the new dialog, then appended, which keeps the
            // original order.
            val dialogField = it.deepCopy(copy.fields, null, null, null, null)
            dialogField.dialog = copy
            copy.fields.add(dialogField)
        }

        this.layout?.let {
            // The layout copy is owned by the new dialog.
            copy.layout = it.deepCopy(null, copy)
        }

        return copy
    }

    fun mapFieldTitle(fieldName: String, fieldTitle: String) {
        // If no field matches the name, no title is changed.
        fields
            .findFieldWhere(false) { field ->
                field.name == fieldName
            }?.title = fieldTitle
    }
}
