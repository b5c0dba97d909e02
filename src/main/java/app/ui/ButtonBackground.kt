/*
 * Builds a state-list background from a ButtonStyle, with one GradientDrawable per button state,
 * all sharing the style's thickness and radius. fromStyle creates the six drawables and registers
 * each under its ButtonState's state set. applyState later sets one of those state sets, and
 * StateListDrawable shows the first registered entry whose set matches.
 */
package app.ui

import attrs.StateAttributes
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

class ButtonBackground : StateListDrawable() {
    
    /**
     * Each value carries the state set passed to setState and addState; DEFAULT's empty set
     * matches any state.
     */
    enum class ButtonState(val stateSet: IntArray) {
        DEFAULT(intArrayOf()),
        FOCUSED(intArrayOf(StateAttributes.stateFocused)),
        DISABLED(intArrayOf(StateAttributes.stateDisabled)),
        WARNING(intArrayOf(StateAttributes.stateWarning)),
        ERROR(intArrayOf(StateAttributes.stateError)),
        LOCKED(intArrayOf(StateAttributes.stateLocked));

        companion object
    }
    
    fun applyState(state: ButtonState) {
        when (state) {
            // Each branch passes the given state's own set, so the result is the same as
            // setState(state.stateSet).
            ButtonState.DEFAULT -> setState(ButtonState.DEFAULT.stateSet)
            ButtonState.FOCUSED -> setState(ButtonState.FOCUSED.stateSet)
            ButtonState.DISABLED -> setState(ButtonState.DISABLED.stateSet)
            ButtonState.WARNING -> setState(ButtonState.WARNING.stateSet)
            ButtonState.ERROR -> setState(ButtonState.ERROR.stateSet)
            ButtonState.LOCKED -> setState(ButtonState.LOCKED.stateSet)
        }
    }
    
    companion object {
        
        private fun createDrawable(
            backgroundColor: Int,
            strokeColor: Int,
            strokeWidth: Int,
            cornerRadius: Float
        ): GradientDrawable {
            return GradientDrawable().apply {
                setColor(backgroundColor)
                // A radius of zero or less leaves the default square corners.
                if (cornerRadius > 0f) {
                    setCornerRadius(cornerRadius)
                }
                // The stroke is always set, with its width in whole pixels.
                setStroke(strokeWidth, strokeColor)
            }
        }
        
        fun fromStyle(style: ButtonStyle): ButtonBackground {
            val drawable = ButtonBackground()
            
            val defaultDrawable = createDrawable(
                style.defaultBackgroundColor,
                style.defaultStrokeColor,
                style.thickness,
                style.radius
            )
            
            val focusedDrawable = createDrawable(
                style.focusedBackgroundColor,
                style.focusedStrokeColor,
                style.thickness,
                style.radius
            )
            
            val warningDrawable = createDrawable(
                style.warningBackgroundColor,
                style.warningStrokeColor,
                style.thickness,
                style.radius
            )
            
            val errorDrawable = createDrawable(
                style.errorBackgroundColor,
                style.errorStrokeColor,
                style.thickness,
                style.radius
            )
            
            val lockedDrawable = createDrawable(
                style.lockedBackgroundColor,
                style.lockedStrokeColor,
                style.thickness,
                style.radius
            )
            
            val disabledDrawable = createDrawable(
                style.disabledBackgroundColor,
                style.disabledStrokeColor,
                style.thickness,
                style.radius
            )
            
            // Order matters because the first matching set wins. Warning, error and locked come
            // before focused, so a state holding both warning and focused shows the warning look.
            drawable.addState(ButtonState.WARNING.stateSet, warningDrawable)
            drawable.addState(ButtonState.ERROR.stateSet, errorDrawable)
            drawable.addState(ButtonState.LOCKED.stateSet, lockedDrawable)
            drawable.addState(ButtonState.FOCUSED.stateSet, focusedDrawable)
            drawable.addState(ButtonState.DISABLED.stateSet, disabledDrawable)
            // Added last because its empty set matches everything, which makes it the fallback.
            // Added earlier, it would hide every entry after it.
            drawable.addState(ButtonState.DEFAULT.stateSet, defaultDrawable)
            
            return drawable
        }
    }
}
