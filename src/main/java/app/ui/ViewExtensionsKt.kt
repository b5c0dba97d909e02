/*
 * Sets the view's content description only when a non-null one is given; null leaves the current
 * description as it is.
 */
package app.ui

import android.view.View

fun View.setContentDescriptionIfPresent(
    contentDescription: CharSequence? = null,
    fallback: CharSequence? = null
) {
    if (contentDescription == null) return
    setContentDescription(contentDescription)
}
