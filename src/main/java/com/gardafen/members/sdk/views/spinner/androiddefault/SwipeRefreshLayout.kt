/*
 * Supplies the indicator and its motion for the base refresh layout: createIndicator builds a
 * white circular view showing the platform sync icon, and onRefreshingChanged spins that indicator
 * while refreshing and stops it otherwise.
 */
package com.gardafen.members.sdk.views.spinner.androiddefault

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.gardafen.members.sdk.views.spinner.TDSwipeRefreshLayout

/** The platform-style pull-to-refresh: its indicator is a raised white circle that turns while refreshing. */
class SwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TDSwipeRefreshLayout(context, attrs) {

    override fun createIndicator(): View = CircleImageView(context, Color.WHITE).apply {
        setImageResource(android.R.drawable.ic_popup_sync)
    }

    override fun onRefreshingChanged(refreshing: Boolean) {
        // Clearing the animation drops the rotation, so the indicator returns to its unrotated
        // pose.
        if (!refreshing) return indicator.clearAnimation()
        // One full turn per second about the view's centre, repeated without end at constant
        // speed; starting again replaces any running turn.
        indicator.startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }
}
