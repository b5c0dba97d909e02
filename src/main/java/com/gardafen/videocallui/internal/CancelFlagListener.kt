/*
 * Animator listener that only records a cancel into a shared boolean box, so other listeners' end
 * handlers can tell a cancel from a normal finish.
 */
package com.gardafen.videocallui.internal

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import kotlin.jvm.internal.Ref

internal class CancelFlagListener(private val canceled: Ref.BooleanRef) : AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
        canceled.element = true
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
