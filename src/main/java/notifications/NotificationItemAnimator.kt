/*
 * Animates RecyclerView row insertions and removals as 300 ms horizontal slides: added rows enter
 * from the right edge, and removed rows leave toward it. Each holder stays in a pending list from
 * the start of its slide until the slide ends, and isRunning counts these lists. As a result, the
 * finished event fires only once both lists are empty and the default animator is idle.
 */
package notifications

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class NotificationItemAnimator : DefaultItemAnimator() {
    /**
     * Holders whose slide has started but not ended; isRunning reads both lists.
     */
    private val pendingRemovals = mutableListOf<RecyclerView.ViewHolder>()
    private val pendingAdditions = mutableListOf<RecyclerView.ViewHolder>()

    init {
        addDuration = 300
        removeDuration = 300
    }

    override fun isRunning(): Boolean {
        return super.isRunning() || pendingAdditions.isNotEmpty() || pendingRemovals.isNotEmpty()
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // Ending any animation still running on this holder settles its view before the new slide
        // begins.
        endAnimation(holder)
        startAddAnimation(holder)
        // Returning false tells RecyclerView that no runPendingAnimations pass is needed, because
        // the slide has already started.
        return false
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        startRemoveAnimation(holder)
        return false
    }

    private fun startAddAnimation(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView.animate()
        pendingAdditions.add(holder)

        // 从屏幕右边滑入
        holder.itemView.translationX = holder.itemView.width.toFloat()
        // The row is first shifted one width to the right, for example 720 px for a 720 px wide
        // row, and then slides back to 0.
        view.translationX(0f)
            .setDuration(addDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    dispatchAddStarting(holder)
                }
                override fun onAnimationEnd(animator: Animator) {
                    view.setListener(null)
                    dispatchAddFinished(holder)
                    // The holder leaves the list before the idle check, so the last slide to end
                    // is the one that triggers the finished event.
                    pendingAdditions.remove(holder)
                    dispatchFinishedIfIdle()
                }
                // A cancelled add snaps the row to its resting place; onAnimationEnd still runs
                // afterward.
                override fun onAnimationCancel(animator: Animator) {
                    holder.itemView.translationX = 0f
                }
            })
            .start()
    }

    private fun startRemoveAnimation(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView.animate()
        pendingRemovals.add(holder)

        // 向屏幕右边滑出
        view.translationX(holder.itemView.width.toFloat())
            .setDuration(removeDuration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    dispatchRemoveStarting(holder)
                }
                override fun onAnimationEnd(animator: Animator) {
                    view.setListener(null)
                    // The translation is cleared before the finish dispatch so that a recycled
                    // holder does not reappear off screen.
                    holder.itemView.translationX = 0f
                    dispatchRemoveFinished(holder)
                    pendingRemovals.remove(holder)
                    dispatchFinishedIfIdle()
                }
                override fun onAnimationCancel(animation: Animator) {
                    // A cancelled remove puts the row off screen to the right; onAnimationEnd then
                    // resets it for reuse.
                    holder.itemView.translationX = holder.itemView.width.toFloat()
                }
            })
            .start()
    }

    /**
     * Called after each holder leaves its pending list.
     */
    private fun dispatchFinishedIfIdle() {
        if (!isRunning()) {
            dispatchAnimationsFinished()
        }
    }
}
