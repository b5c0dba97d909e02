/*
 * ViewDecorator.bindLayout has the same signature, so an implementer can delegate to it.
 */
package overlay

import com.gardafen.members.sdk.data.Layout

/** A view that takes its look from a field layout; redraw asks it to draw again at once. */
interface LayoutContainer {
    fun bindLayout(layout: Layout, redraw: Boolean)
}
