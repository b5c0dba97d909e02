/*
 * View helpers that add a focused state to backgrounds and walk up the parent chain.
 * ViewBackgrounds exposes three of them as static methods for Java callers.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.core.content.res.ResourcesCompat
import app.res.ColorIds
import app.res.DrawableIds

/**
 * The change depends on the background type. No background gets the default button resource. A
 * ColorDrawable gets a darkened copy of its color when focused, and a GradientDrawable gets the
 * hover color. A StateListDrawable gets an added focused entry. Any other drawable type is left
 * unchanged.
 */
internal fun View.addFocusState() {
    val background = background
    when (background) {
        null -> setBackgroundResource(DrawableIds.btn_default)
        is ColorDrawable -> setBackground(focusStateTo(background, ColorDrawable(background.color.let(ColorUtils2::darken))))
        is GradientDrawable -> setBackground(focusStateTo(background, ColorDrawable(ResourcesCompat.getColor(resources, ColorIds.default_content_hover, null))))
        is StateListDrawable -> if (background.state.contains(android.R.attr.state_focused).not()) {
            val defaultColor = ResourcesCompat.getColor(resources, ColorIds.default_content_hover, null)

            background.addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(defaultColor))
            setBackground(background)
        }
    }
}

/**
 * The focused entry comes first because the first matching state set wins; the empty set is the
 * fallback.
 */
internal fun focusColorStateList(regularColor: Int, focusedColor: Int) =
    ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
        intArrayOf(focusedColor, regularColor)
    )

internal fun focusStateTo(regular: Drawable, focused: Drawable): Drawable =
    StateListDrawable().apply {
        // Focused must come before the empty catch-all, or the catch-all would match every state.
        addState(intArrayOf(android.R.attr.state_focused), focused)
        addState(intArrayOf(), regular)
    }


@Suppress("SameParameterValue")
internal fun View.findParent(parentClass: Class<*>): ViewParent? {
    var parent = parent
    // Stops at the first ancestor that is an instance of parentClass, including subclasses, and
    // returns null if none is found before the root.
    while (parent != null && parentClass.isInstance(parent).not()) {
        parent = parent.parent
    }

    return parent
}

internal fun View.findParentGroup(id: Int, maxDepth: Int = Int.MAX_VALUE): ViewGroup? {
    var parent: ViewGroup? = parent as? ViewGroup?
    var depth = 0

    // A non-ViewGroup parent ends the walk with null. When maxDepth is reached the current group
    // is returned whatever its id. Example: maxDepth 0 returns the direct parent unchecked.
    while (depth < maxDepth && parent != null && parent.id != id) {
        parent = parent.parent as? ViewGroup
        depth++
    }

    return parent
}

object ViewBackgrounds {
    @JvmStatic fun addFocusState(view: View) = view.addFocusState()
    /**
     * Uses the default maxDepth of Int.MAX_VALUE, so the whole chain is searched.
     */
    @JvmStatic fun findParentGroupWithDefault(view: View, id: Int): ViewGroup? = view.findParentGroup(id)
    @JvmStatic fun findParent(view: View, parentClass: Class<*>): ViewParent? = view.findParent(parentClass)
}
