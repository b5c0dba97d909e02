/*
 * Holds a Rect2 and optional show, hide, resize and touch callbacks as private mutable properties,
 * each with a default so no argument is needed.
 */
package app.ui2

import app.geometry.Rect2

class RectCallbacks @Suppress("unused") constructor(
    private var rect: Rect2 = Rect2.empty(),
    private var onShow: (() -> Unit)? = null,
    private var onHide: (() -> Unit)? = null,
    private var onResize: (() -> Unit)? = null,
    private var onTouch: (() -> Unit)? = null
)
