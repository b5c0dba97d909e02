/*
 * Shows a text tooltip in a PopupWindow anchored to a view. It closes on a tap, on an outside
 * touch, or 6000 ms after show. The init block inflates and configures the window once. show sets
 * the text, measures and positions the content, and posts the hide on a main-looper Handler. Every
 * dismissal clears that Handler and then calls onDismiss.
 */
package app.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.res.DimenIds
import app.res.DrawableIds
import app.res.LayoutIds
import app.res.ResourceIds
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.TDFont
import com.gardafen.members.sdk.views.TDTextView

internal class TooltipPopup(private val context: Context, private val onDismiss: (() -> Unit)? = null) {
    private val popupWindow = PopupWindow(context)
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { dismissDelayed() }
    /**
     * Before the first show the content view has not been laid out, so its height is 0; the
     * translucent offset uses a fixed 76dp instead.
     */
    private var firstShow = true
    val isShowing get() = popupWindow.isShowing

    init {
        View.inflate(context, LayoutIds.popup_tooltip, null).apply {
            findViewById<TextView>(ResourceIds.tooltip_background_text)
                .apply { TDFont.setFont(this, FontStyles.regularFont()) }
            setOnClickListener(::onViewClick)
        }.let(popupWindow::setContentView)

        popupWindow.elevation = 30F
        // A touch outside the window dismisses it.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.width = ResourceUtils.getPixelOffset(context, DimenIds.tooltip_width)
        setBackground(DrawableIds.popup_question_background)
        popupWindow.setOnDismissListener(::onDismissed)
    }

    private fun onDismissed() {
        // Clearing all callbacks stops a pending hideRunnable from dismissing again after an
        // earlier close.
        handler.removeCallbacksAndMessages(null)
        onDismiss?.invoke()
    }

    private fun onViewClick(view: View) {
        popupWindow.dismiss()
    }

    private fun dismissDelayed() {
        popupWindow.dismiss()
    }

    private fun setBackground(@DrawableRes imageResId: Int) {
        ContextCompat.getDrawable(context, imageResId).let(popupWindow::setBackgroundDrawable)
    }

    fun show(anchor: View, text: String, above: Boolean, isTranslucent: Boolean = false) {
        // measure(0, 0) uses UNSPECIFIED specs, so measuredWidth and measuredHeight hold the
        // content's natural size before the window is shown.
        val popUpView = popupWindow.contentView.also { view -> view.findViewById<TDTextView>(ResourceIds.tooltip_background_text)!!.text = text }.apply { measure(0, 0) }

        // showAsDropDown places the popup below the anchor, so negative offsets move it up.
        // Example, non-translucent: anchor 48px and popup 100px give -148, which puts the popup's
        // bottom at the anchor's top.
        val yOffset = if (isTranslucent) {
            val showAbove = -anchor.height
            val showBelow = if (!firstShow) popUpView.height else ResourceUtils.dpToPixels(context, 76F)

            showAbove - showBelow
        } else {
            // Compensate popup height and anchor height
            -anchor.height - popUpView.measuredHeight
        }

        // When above is true the popup shifts right by half its measured width; for example, 200px
        // gives 100.
        val xOffset = if (above) popUpView.measuredWidth / 2 else 0
        popupWindow.showAsDropDown(anchor, xOffset, yOffset)
        // The focus event lets the voice assistant announce the tooltip text.
        if (SdkCore.isVoiceAssistantEnabled()) popUpView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        if (firstShow) firstShow = false
        handler.postDelayed(hideRunnable, 6000)
    }

    companion object {
        const val spacing = 8
    }
}
