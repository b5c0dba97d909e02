/*
 * Helpers for view outlines, drawable states and string tags. The outline providers clip a view to
 * an oval or a rounded rectangle, using the view's size at the time the outline is asked for. The
 * state helpers build drawable state arrays that add StateAttributes values for errors and field
 * statuses. setTags stores a list of strings under R.id.stateTags so that hasAnyTag can later test
 * it for overlap.
 */
package app.fields

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import app.ui.findParentGroup
import attrs.StateAttributes
import com.gardafen.members.sdk.R
import com.gardafen.members.sdk.data.Layout
import com.gardafen.members.sdk.views.form.text.field.container.FieldContainer.FieldStatus
import units.DimensionUtils

val roundOutlineProvider: ViewOutlineProvider = object : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) = outline.setOval(0, 0, view.width, view.height)
}

fun roundedOutlineProvider(radius: Float): ViewOutlineProvider = object : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
}

/** Clips the view to the layout's corner radius (dp); no radius leaves it as it is. */
fun View.applyLayoutCorners(layout: Layout) {
    val radius = layout.cornerRadius ?: return
    // The dp radius is converted to px for the outline, and clipToOutline then makes drawing
    // follow it.
    outlineProvider = roundedOutlineProvider(DimensionUtils.dpToPx(radius))
    clipToOutline = true
}

fun View.getVisibleRect(): Rect = Rect().also { getGlobalVisibleRect(it) }

fun View.findParentGroupWithDefault(id: Int): ViewGroup? = findParentGroup(id)

fun View.setBackgroundState(isError: Boolean) {
    // Replaces the background's whole state with enabled, plus the error state when isError. A
    // view with no background is left as it is.
    background?.state = if (isError) intArrayOf(android.R.attr.state_enabled, StateAttributes.stateError)
    else intArrayOf(android.R.attr.state_enabled)
}

/**
 * Appends one state for the status, e.g. ERROR on [enabled] gives [enabled, stateError]. A null
 * status or any other status returns the array unchanged.
 */
fun withStatusStates(drawableState: IntArray, status: FieldStatus?): IntArray = when (status) {
    FieldStatus.WARNING -> drawableState + StateAttributes.stateWarning
    FieldStatus.ERROR -> drawableState + StateAttributes.stateError
    FieldStatus.FOCUSED -> drawableState + StateAttributes.stateFocused
    FieldStatus.VIEW_ONLY -> drawableState + StateAttributes.stateLocked
    FieldStatus.DISABLED -> drawableState + StateAttributes.stateDisabled
    else -> drawableState
}

fun View.setTags(tags: List<String>) = setTag(R.id.stateTags, tags)

@JvmName("setTagsOf")
fun setTags(view: View, tags: List<String>) = view.setTags(tags)

/**
 * True only when tags is non-null, the view holds a List under R.id.stateTags, and at least one
 * item of that list is in tags.
 */
fun View.hasAnyTag(tags: List<String>?): Boolean =
    tags != null && (getTag(R.id.stateTags) as? List<*>)?.any { it in tags } == true
