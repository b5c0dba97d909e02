/*
 * Link movement method that, on initialize, moves the text selection onto a clickable span, chosen
 * by where that span starts relative to the existing selection.
 */
package app.ui;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

/* Link movement method that, on initialize, selects the first link starting
 * after the current selection (or the first link when nothing is selected).
 *
 * @hide */
public class LinkSelectionMovement extends LinkMovementMethod
{
    private static LinkSelectionMovement instance;

    @Override
    public void initialize(TextView widget, Spannable text)
    {
        super.initialize(widget, text);
        selectFirstSpan(text);
    }

    private void selectFirstSpan(Spannable text)
    {
        // A span qualifies when it starts strictly after the selection's lower end, or when the
        // selection is collapsed (min equals max). Among qualifying spans the earliest start wins.
        // Example: selection 3..8 and spans starting at 0, 8 and 12 picks the span at 8.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        int selStart = Selection.getSelectionStart(text);
        int selEnd = Selection.getSelectionEnd(text);
        int min = Math.min(selStart, selEnd);
        int max = Math.max(selStart, selEnd);
        // Integer.MAX_VALUE serves as a sentinel for no span found, so the selection is left
        // untouched when nothing qualifies.
        int spanStart = Integer.MAX_VALUE;
        int spanEnd = Integer.MAX_VALUE;
        for (ClickableSpan span : spans) {
            int ss = text.getSpanStart(span);
            if (ss > min || min == max) {
                if (ss < spanStart) {
                    spanStart = ss;
                    spanEnd = text.getSpanEnd(span);
                }
            }
        }
        if (spanEnd < Integer.MAX_VALUE) {
            Selection.setSelection(text, spanStart, spanEnd);
        }
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static MovementMethod getInstance()
    {
        if (instance == null) {
            instance = new LinkSelectionMovement();
        }
        return instance;
    }
}
