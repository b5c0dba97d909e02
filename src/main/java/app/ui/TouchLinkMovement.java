package app.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import app.videoroom.AccessibilityUtils;

import com.gardafen.members.sdk.views.HighlightableLinkSpan;

public final class TouchLinkMovement extends LinkMovementMethod
{
    private HighlightableLinkSpan pressedSpan;

    /**
     * The touch point is turned into text coordinates by removing padding and adding scroll, then
     * mapped to a line and a character offset.
     */
    private HighlightableLinkSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int pos = layout.getOffsetForHorizontal(line, x);
        HighlightableLinkSpan[] spans;
        /* With touch exploration enabled any link in the text is taken, otherwise only the one at the touched offset */
        if (AccessibilityUtils.isTouchExplorationEnabled2(widget.getContext())) {
            spans = buffer.getSpans(0, widget.getText().length(), HighlightableLinkSpan.class);
        } else {
            spans = buffer.getSpans(pos, pos, HighlightableLinkSpan.class);
        }
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpanAt(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.setHighlighted(true);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            HighlightableLinkSpan span = findSpanAt(widget, buffer, event);
            // Moving off the pressed link cancels it. The later UP then finds no pressed span and
            // does not click.
            if (pressedSpan != null && span != pressedSpan) {
                pressedSpan.setHighlighted(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Any action other than DOWN or MOVE, including CANCEL, goes through this branch. It
            // clears the highlight and the selection, and it clicks only on UP and only if a span
            // is still pressed.
            if (pressedSpan != null) {
                pressedSpan.setHighlighted(false);
                /* Call span onClick if needed to handle touchExplorationEnabled */
                if (AccessibilityUtils.isTouchExplorationEnabled2(widget.getContext())) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        pressedSpan.onClick(widget);
                    }
                } else {
                    // Without touch exploration, the click is handed to LinkMovementMethod, which
                    // resolves the span at the touched offset itself.
                    super.onTouchEvent(widget, buffer, event);
                }
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // Always returns true so the TextView keeps receiving the rest of the gesture.
        return true;
    }
}
