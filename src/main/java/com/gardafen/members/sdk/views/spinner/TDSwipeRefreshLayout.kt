/*
 * Wraps one content view in a frame and draws a pull indicator on top of it, turning a downward
 * drag into a refresh. Touches pass through until the content cannot scroll further up and the
 * finger has moved down past the touch slop. From then on this layout takes the gesture, moving
 * and fading the indicator with the drag, and on release it either starts refreshing and calls the
 * listener or resets. setRefreshing(false) and reset share the teardown, and subclasses can
 * replace the indicator and how it shows the refreshing state.
 */
package com.gardafen.members.sdk.views.spinner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import app.refresh.RefreshLayout
import kotlin.math.min

/**
 * Pull-to-refresh around a screen's scroll view: pulling down while the content is at its top shows
 * the spinner, and letting go past the trigger distance starts a refresh and tells the listener.
 */
open class TDSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {
    private var listener: RefreshLayout.OnRefreshListener? = null
    private var refreshing = false
    private var refreshEnabled = true
    private var pulling = false
    private var startY = 0f
    /**
     * The smallest downward move, in pixels, that counts as a pull rather than a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * 64 dp converted to pixels, e.g. 192 px at density 3; a release at or past this distance
     * starts a refresh.
     */
    private val triggerDistance = 64 * resources.displayMetrics.density
    private val indicatorSize = (40 * resources.displayMetrics.density).toInt()

    // Added last, so it is drawn over the content.
    protected val indicator: View by lazy {
        // Created and added as a child on first access, which onFinishInflate forces; in a layout
        // built in code, the first touch or refresh call creates it.
        createIndicator().also {
            it.visibility = GONE
            addView(it, LayoutParams(indicatorSize, indicatorSize, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        }
    }

    protected open fun createIndicator(): View = ProgressSpinner(context)

    protected open fun onRefreshingChanged(refreshing: Boolean) {
        (indicator as? ProgressSpinner)?.setSpinning(refreshing)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Reading the lazy property adds the indicator after the inflated content, so it stays the
        // last child.
        indicator
    }

    /**
     * The content is the first child that is not the indicator.
     */
    private fun content(): View? = (0 until childCount).map(::getChildAt).firstOrNull { it !== indicator }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Leaves the gesture to the content while refresh is disabled, a refresh is running, or
        // the content can still scroll up.
        if (!refreshEnabled || refreshing || content()?.canScrollVertically(-1) == true) return false
        when (ev.actionMasked) {
            // A new touch clears any earlier pull.
            MotionEvent.ACTION_DOWN -> { startY = ev.y; pulling = false }
            MotionEvent.ACTION_MOVE -> if (ev.y - startY > touchSlop) pulling = true
        }
        return pulling
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Without a pull in progress, the frame's default touch handling applies.
        if (!pulling) return super.onTouchEvent(ev)
        val distance = ev.y - startY
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                indicator.visibility = VISIBLE
                // The indicator moves half the drag, capped at half the trigger distance, and
                // fades in up to the trigger point; a 96 px drag with a 192 px trigger gives 48 px
                // down at half opacity.
                indicator.translationY = min(distance, triggerDistance) / 2
                indicator.alpha = min(1f, distance / triggerDistance)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                // Cancel always resets; only a lift at or past the trigger starts a refresh.
                if (ev.actionMasked == MotionEvent.ACTION_UP && distance >= triggerDistance) {
                    // Refreshing is set before the listener runs, so the listener sees
                    // isRefreshing as true and touch interception is already off.
                    setRefreshing(true)
                    listener?.onRefresh()
                } else {
                    reset()
                }
            }
        }
        return true
    }

    override fun isRefreshing(): Boolean = refreshing

    override fun setRefreshing(refreshing: Boolean) {
        // Passing false performs the full reset, hiding the indicator and clearing any pull.
        if (!refreshing) return reset()
        this.refreshing = true
        indicator.visibility = VISIBLE
        // Full opacity even when the drag ended partway through the fade or the refresh was
        // started from code.
        indicator.alpha = 1f
        onRefreshingChanged(true)
    }

    override fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }

    override fun setOnRefreshListener(listener: RefreshLayout.OnRefreshListener?) {
        this.listener = listener
    }

    override fun reset() {
        refreshing = false
        pulling = false
        indicator.visibility = GONE
        indicator.translationY = 0f
        onRefreshingChanged(false)
    }

    /**
     * Null when the current layout params are not margin params.
     */
    override fun getMarginLayoutParams(): MarginLayoutParams? = layoutParams as? MarginLayoutParams

    override fun setMarginLayoutParams(params: MarginLayoutParams?) {
        layoutParams = params
    }
}
