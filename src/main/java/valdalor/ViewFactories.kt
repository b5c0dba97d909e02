/*
 * Builds the chat view for one form field and adds it to a parent at a given position, applying
 * field margins when the parent is a ConstraintLayout. createView picks the view type from the
 * field's messaging parameter and its attachments. The two private color providers supply the
 * palette that the attachment and message views draw with.
 */
package valdalor

import resources.ColorIds
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.fields.attachments
import app.form2.FieldRenderer
import app.screens2.BaseScreen
import app.ui.hasMessagingParam
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.views.chat.AttachmentView
import com.gardafen.members.sdk.views.chat.DocumentMessageView
import com.gardafen.members.sdk.views.chat.ImageMessageView
import com.gardafen.members.sdk.views.chat.ParticipantChatBubbleView
import org.json.JSONArray
import org.json.JSONObject
import palette.ColorSet
import palette.ColorSetPalette
import palette.PaletteColors

abstract class ViewFactories {
    companion object {
        /**
         * Colors resolve in this order: a match from PaletteColors.findColor in the set's palette,
         * then the timestamp resource for TIMESTAMP, then the ColorSetPalette default.
         */
        private fun defaultColorProvider(context: Context, field: Field): PaletteColors {
            val colorSet = ColorSet.fromField(context,field)
            return object: ColorSetPalette(colorSet, context) {
                override fun color(colorName: PaletteValues): Int {
                    return PaletteColors.findColor(context, colorName, palette) ?: when (colorName) {
                        PaletteValues.TIMESTAMP -> ContextCompat.getColor(context, ColorIds.timestamp)
                        else -> super.color(colorName)
                    }
                }
            }
        }
        private fun paletteColorProvider(context: Context,field: Field): PaletteColors {
            // The link color passed to the attachment style reuses the timestamp color resource,
            // alongside the accent color and plain white.
            val linkColor = ContextCompat.getColor(context,  ColorIds.timestamp)
            val accentColor = ContextCompat.getColor(context,  ColorIds.accent)
            val colorSet = ColorSet.fromField(context,field)

            return AttachmentView.AttachmentStyle(context, colorSet, accentColor, Color.WHITE, linkColor)

        }

        private fun hasDocumentType(array: JSONArray): Boolean {
            // Only the first element is checked, and a non-object there counts as not a document.
            // createView calls this only when the array has exactly one entry, so index 0 always
            // exists.
            val dataJson = array[0] as? JSONObject
            return dataJson?.optString("type") == "document"
        }

        fun createView(activity: MainActivity, root:ViewGroup, field: Field, position:Int , controller: BaseScreen):Boolean {
            val attachments = field.attachments

            // The order of cases matters. A field with the messaging parameter always gets an
            // AttachmentView, even if it has attachments. Otherwise one document attachment gives
            // a DocumentMessageView, any other non-empty list gives an ImageMessageView, and a
            // missing or empty list gives a plain bubble.
            val view = when {
                field.hasMessagingParam() -> paletteColorProvider(activity, field).run { AttachmentView(activity, field, this, controller) }
                attachments != null && attachments.length() > 0 -> {
                    val colors = defaultColorProvider(activity, field)
                    if ( attachments.length() == 1 && hasDocumentType(attachments)   )
                        DocumentMessageView(activity,field,colors,controller)
                    else
                        ImageMessageView(activity,field,colors,controller)
                }
                else ->ParticipantChatBubbleView(activity, field,controller)

            }
            val helper = FieldRenderer
            helper.addViewAt( view, root, position)
            if ( root  is androidx.constraintlayout.widget.ConstraintLayout) {
                helper.applyFieldMargins(activity,field)
            }

            return true
        }
    }

}
