/*
 * Shows head-turn progress as two half-ring arcs, left and right, each drawn faint until that side
 * is done. initialize must supply the view model and services before show. show makes the view
 * visible, announces the title for accessibility and subscribes to the view model's state, giving
 * a haptic tap whenever a side's flag changes. hide and onStop drop the subscription and hide the
 * view.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.headturn

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.common.result.HapticFeedback
import com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.headturn.HeadTurnGuidanceViewModel
import com.ixsafen.android.sdk.capture.internal.service.AnnouncementService
import com.ixsafen.android.sdk.capture.utils.toGone
import com.ixsafen.android.sdk.capture.utils.toVisible
import io.reactivex.rxjava3.disposables.Disposable

class HeadTurnGuidanceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var viewModel: HeadTurnGuidanceViewModel? = null
    private var hapticFeedback: HapticFeedback? = null
    private var announcementService: AnnouncementService? = null
    private var disposable: Disposable? = null
    /**
     * The last state drawn; it starts as the default HeadTurnState and is compared with each new
     * state to detect a side change.
     */
    private var state = HeadTurnGuidanceViewModel.HeadTurnState()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 12f }
    private val arc = RectF()

    fun initialize(viewModel: HeadTurnGuidanceViewModel, hapticFeedback: HapticFeedback, announcementService: AnnouncementService) {
        this.viewModel = viewModel
        this.hapticFeedback = hapticFeedback
        this.announcementService = announcementService
    }

    fun show() {
        toVisible()
        announcementService?.announceStringAsync(R.string.ixsafen_avc_face_capture_title_accessibility, assertive = true)
        // Disposing any earlier subscription means repeated show calls keep only one.
        disposable?.dispose()
        // If initialize was never called, no subscription is made, but the view still becomes
        // visible.
        disposable = viewModel?.state?.subscribe { newState ->
            val sideCompleted = newState.leftTurned != state.leftTurned || newState.rightTurned != state.rightTurned
            state = newState
            if (sideCompleted) hapticFeedback?.performTap(this)
            invalidate()
        }
    }

    fun hide() {
        disposable?.dispose()
        disposable = null
        toGone()
    }

    fun onStop() = hide()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth
        // The arcs are inset by the stroke width so they stay inside the bounds.
        arc.set(inset, inset, width - inset, height - inset)
        // A completed side is drawn at alpha 255 and an open one at 80. The left arc starts at 90
        // degrees (bottom) and sweeps clockwise through the left to the top; the right arc covers
        // the other half.
        paint.alpha = if (state.leftTurned) 255 else 80
        canvas.drawArc(arc, 90f, 180f, false, paint)
        paint.alpha = if (state.rightTurned) 255 else 80
        canvas.drawArc(arc, 270f, 180f, false, paint)
    }
}
