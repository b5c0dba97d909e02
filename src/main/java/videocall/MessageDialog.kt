/*
 * Shows a modal message dialog whose layout, width and buttons are decided when it is displayed.
 * onCreate removes the window title and then runs applyLayout. applyLayout picks a large or small
 * layout from the display width, sizes the window, fills in the title and message, and wires up to
 * three action buttons plus a close button. refresh reruns the same pass, so the layout choice and
 * width are worked out again against the current display.
 */
package videocall

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import kotlin.math.min
import app.format.FormatFunction
import util.dp
import res.DialogLayouts
import res.DialogResIds

class MessageDialog(
    context: Context,
    private val title: String? = null,
    private val message: String? = null,
    private val positiveText: String? = null,
    private val negativeText: String? = null,
    private val neutralText: String? = null,
    private val positiveAction: ((MessageDialog) -> Unit)? = null,
    private val negativeAction: ((MessageDialog) -> Unit)? = null,
    private val neutralAction: ((MessageDialog) -> Unit)? = null,
    private val stringResources: FormatFunction,
) : Dialog(context) {

    private companion object {

        /**
         * The large layout is chosen only when 80% of the display width reaches this value after
         * it passes through dp, and the large dialog's width is also capped at it.
         */
        private const val DIALOG_CUT_OFF_WIDTH = 560

        /**
         * Despite the suffix, both caps are compared with a width taken from screenWidthDp, and
         * the smaller value is then passed through dp.
         */
        private const val SMALL_DIALOG_WIDTH_PIX = 350
        private const val LARGE_DIALOG_WIDTH_PIX = DIALOG_CUT_OFF_WIDTH
    }

    private fun applyLayout() {

        window?.let { window ->
            val displayWidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.windowManager.currentWindowMetrics.bounds.width()
            } else {
                window.windowManager.defaultDisplay.width
            }
            // For example, a display 1080 pixels wide gives 864, which must be at least 560 passed
            // through dp for the large layout to be used.
            val isLargeDialog = (displayWidth * 0.8f) >= (DIALOG_CUT_OFF_WIDTH.dp)
            setContentView(
                if (isLargeDialog) {
                    DialogLayouts.dialogLarge
                } else {
                    DialogLayouts.dialogSmall
                }
            )
            val maxWidth = if (isLargeDialog) LARGE_DIALOG_WIDTH_PIX else SMALL_DIALOG_WIDTH_PIX
            // For example, a screenWidthDp of 400 gives 320, so both layouts get min(320, cap) =
            // 320. A screenWidthDp of 800 gives 640, so the small layout gets 350 and the large
            // one gets 560.
            val width = (context.resources.configuration.screenWidthDp * 0.8f).toInt()

            val params: WindowManager.LayoutParams = WindowManager.LayoutParams().apply {
                // Copying the current attributes keeps the window's other settings, and only the
                // width and height are overridden.
                copyFrom(window.attributes)
                this.width = min(width, maxWidth).dp
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }

            window.attributes = params
            // This replaces the default window background, so only the content view is drawn.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        }

        findViewById<TextView>(DialogResIds.dialogTitle).text = title

        // The message view is made visible only for a non-blank message; otherwise it keeps the
        // visibility set in the layout.
        findViewById<TextView>(DialogResIds.dialogMessage).apply {
            message?.let {
                if (it.isNotBlank()) {
                    visibility = View.VISIBLE
                    text = it
                }
            }
        }

        findViewById<Button>(DialogResIds.closeButton).apply {
            contentDescription = stringResources.getString("Close")
        }

        // A button is shown and bound only when both its label and its action are given. A click
        // runs the action with this dialog and then dismisses it, so actions need not dismiss the
        // dialog themselves.
        fun bindButton(button: Button, text: String?, action: ((MessageDialog) -> Unit)?) {
            if (text != null && action != null) {
                button.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        action(this@MessageDialog)
                        dismiss()
                    }
                    this.text = text
                }
            }
        }
        bindButton(findViewById(DialogResIds.positiveButton), positiveText, positiveAction)
        bindButton(findViewById(DialogResIds.negativeButton), negativeText, negativeAction)
        bindButton(findViewById(DialogResIds.neutralButton), neutralText, neutralAction)

        // The close button only dismisses the dialog and calls none of the actions.
        findViewById<Button>(DialogResIds.closeButton).setOnClickListener {
            dismiss()
        }
    }


    /**
     * This calls setContentView again, so every view is looked up afresh and every listener is
     * rebound.
     */
    fun refresh() {
        applyLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        applyLayout()
    }
}
