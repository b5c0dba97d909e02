/*
 * Delegates for custom-view state that redraw the view only when a newly set value differs from
 * the old one by equals.
 */
package delegates

import android.view.View
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/** View state whose change redraws the view. */
fun <T> View.property(initial: T): ReadWriteProperty<Any?, T> =
    Delegates.observable(initial) { _, old, new -> if (old != new) invalidate() }

/** View state handed to [listener] at once and on every change, then redrawn. */
fun <T> View.propertyWithListener(initial: T, listener: (T) -> Unit): ReadWriteProperty<Any?, T> {
    // Runs while the delegate is being created, before any assignment.
    listener(initial)
    return Delegates.observable(initial) { _, old, new ->
        if (old != new) {
            listener(new)
            invalidate()
        }
    }
}
