/*
 * Visibility and 200 ms fade helpers for views, plus += for adding a disposable to a
 * CompositeDisposable.
 */
package com.ixsafen.android.sdk.capture.utils

import android.view.View
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

private const val ALPHA_ANIM_DURATION = 200L

fun View.toVisible() { visibility = View.VISIBLE }

fun View.toGone() { visibility = View.GONE }

fun View.showWithAlphaAnim() {
    // Skips a view that is already fully shown; otherwise restarts the fade from fully
    // transparent.
    if (visibility == View.VISIBLE && alpha == 1f) return
    alpha = 0f
    toVisible()
    animate().alpha(1f).setDuration(ALPHA_ANIM_DURATION).withEndAction(null)
}

fun View.hideWithAlphaAnim() {
    if (visibility != View.VISIBLE) return
    // The view becomes GONE only after the fade ends.
    animate().alpha(0f).setDuration(ALPHA_ANIM_DURATION).withEndAction { toGone() }
}

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}
