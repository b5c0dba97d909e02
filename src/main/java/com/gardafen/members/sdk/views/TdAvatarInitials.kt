/*
 * Draws initials inside a round avatar. The background is one oval GradientDrawable, filled and
 * stroked with a default colour when the view is built. Assigning colorManager or calling
 * setAvatar recolours that same drawable and the text, so whichever runs last sets the colours.
 * The nested factory builds a palette from a participant's avatar colours and a field's palette,
 * ready to assign to colorManager.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.ContextCompat
import app.ui.ColorUtils2
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.message.ChatParticipant
import com.gardafen.members.sdk.data.palette.PaletteValues
import palette.ColorSet
import palette.ColorSetPalette
import palette.PaletteColors
import app.fields.initialsUpper as firstCharacters
import app.fields.getResourceIdOrNull
import app.palette.getFieldPalette
import theme.ColorIds

/**
 * General purpose avatar view with display initials
 */
class TdAvatarInitials(context: Context, attrs: AttributeSet?) : TDTextView(context, attrs) {

    /* -----  Properties ------------------------------------------------ */

    class ParticipantColorManager(context: Context, colorSet: ColorSet)
        : ColorSetPalette(colorSet, context) {

        companion object Factory {
            fun create(
                context: Context,
                participant: ChatParticipant?,
                field: Field): ParticipantColorManager {

                // A null participant or colour gives null resource ids, which are passed on to
                // ColorSet unchanged.
                val participantTextColorId = participant?.avatarTextColor?.getResourceIdOrNull(context)
                val participantFillColorId = participant?.avatarColor?.getResourceIdOrNull(context)

                val colors = ColorSet(
                    null,
                    participantTextColorId,
                    participantFillColorId,
                    palette = field.getFieldPalette())

                return ParticipantColorManager(context, colors)
            }
        }
    }

    /**
     * Colour manager to allow avatar colours based on field's palette.
     */
    var colorManager: PaletteColors? = null
        set(value) {
            // The null initializer writes the backing field directly, so this setter runs only on
            // later assignments; assigning null keeps the current colours.
            field = value
            value?.let {
                circleDrawable.setColor(it.color(PaletteValues.AVATAR_BACKGROUND))
                // When the border colour equals brandColor, the stroke set earlier stays: the
                // default colour or one from setAvatar.
                if (it.color(PaletteValues.BORDER) != PaletteColors.brandColor) {
                    circleDrawable.setStroke(1, it.color(PaletteValues.BORDER))
                }

                setTextColor(it.color(PaletteValues.AVATAR_TEXT))
            }
        }

    /**
     * Circle drawable for background
     */

    private val circleDrawable = createCircleDrawable()
    /**
     * Runs while the properties are initialised, so the first drawing uses the default colour.
     */
    private fun createCircleDrawable(): GradientDrawable {
        val defaultColor = ContextCompat.getColor(context, ColorIds.defaultColor)
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(defaultColor)
            setStroke(1, defaultColor)
        }
    }


    /* -----  Life-cycle events ----------------------------------------- */

    init {
        // Initializers and init blocks run in source order, so circleDrawable is already built
        // when this line runs.
        background = circleDrawable
        gravity = Gravity.CENTER
    }


    /* -----  Business Logic -------------------------------------------- */

    fun setAvatar(
        avatarInitials: String?,
        backgroundColor: String?,
        textColor: String?,
        borderColor: String?
    ) {
        setText(avatarInitials.firstCharacters())

        // A null border colour keeps the existing stroke. Background and text colours are always
        // parsed, even when null.
        borderColor?.let {
            circleDrawable.setStroke(1, ColorStateList.valueOf(ColorUtils2.parseColor(context, it)))
        }

        circleDrawable.color = ColorStateList.valueOf(ColorUtils2.parseColor(context, backgroundColor))
        setTextColor(ColorUtils2.parseColor(context, textColor))
    }

    /**
     * Changes only the text and leaves every colour as it was.
     */
    fun setInitials(avatarInitials: String?) {
        setText(avatarInitials.firstCharacters())
    }

}
