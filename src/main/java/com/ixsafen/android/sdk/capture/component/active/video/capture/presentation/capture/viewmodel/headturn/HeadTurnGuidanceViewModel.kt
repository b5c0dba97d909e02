/*
 * Tracks a head-turn challenge from a stream of yaw angles, folding each angle into a state that
 * remembers whether the head has reached the threshold on the negative and the positive side.
 * Observers of state receive the current value on subscribe and then only states that differ from
 * the previous one. Once set, each flag stays set until reset starts over.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.viewmodel.headturn

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

open class HeadTurnGuidanceViewModel {
    data class HeadTurnState(val leftTurned: Boolean = false, val rightTurned: Boolean = false, val yawAngle: Float = 0f) {
        val isCompleted get() = leftTurned && rightTurned
    }

    private val subject = BehaviorSubject.createDefault(HeadTurnState())
    val state: Observable<HeadTurnState> = subject.distinctUntilChanged()

    /**
     * The flags are sticky. For example, yaw -30 sets leftTurned, and a later 10 keeps it set
     * while updating yawAngle. Exactly ±25 also counts as a turn.
     */
    open fun onYawAngle(yawAngle: Float) {
        val current = subject.value ?: HeadTurnState()
        subject.onNext(
            current.copy(
                leftTurned = current.leftTurned || yawAngle <= -TURN_THRESHOLD_DEGREES,
                rightTurned = current.rightTurned || yawAngle >= TURN_THRESHOLD_DEGREES,
                yawAngle = yawAngle,
            )
        )
    }

    open fun reset() = subject.onNext(HeadTurnState())

    val isCompleted: Boolean get() = subject.value?.isCompleted == true

    companion object {
        const val TURN_THRESHOLD_DEGREES = 25f
    }
}
