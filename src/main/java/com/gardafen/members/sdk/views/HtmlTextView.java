/*
 * Shows a field's HTML text in a WebView. The text is normalized, wrapped in a body with an inline
 * style, and loaded as base64; the normalized text is written back to field.text, which
 * getFieldValue returns. When the view sits inside a ScrollView, D-pad and Tab key-up events
 * scroll that parent so the focused rectangle reported by FocusRectTracker stays inside a padded
 * viewport.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.gardafen.members.sdk.data.Field;

import java.io.UnsupportedEncodingException;

import app.form2.FieldRenderer;

import app.ui.FieldView;
import app.ui.FocusRectTracker;
import app.ui.ViewBackgrounds;

public final class HtmlTextView extends WebView implements FieldView {
    public static String typeName = "htmlTextField";
    private Field field;
    private ScrollView scrollView;
    private FocusRectTracker scrollHelper;
    /**
     * 16 dp converted to pixels with the system display density. It serves as both the viewport
     * inset and the scroll margin.
     */
    private final int scrollPadding =
            (int) (Resources.getSystem().getDisplayMetrics().density * 16);
    private final Rect visibleRect = new Rect();
    private final Rect scrollRect = new Rect();
    private String htmlText;

    private void normalizeHtml() {

        htmlText = htmlText.replaceAll("‘", "\'");
        htmlText = htmlText.replaceAll("’", "\'");
        htmlText = htmlText.replaceAll(Character.toString((char) 160), " ");
        htmlText = htmlText.replaceAll(Character.toString((char) 169), "&copy;");
        htmlText = htmlText.replaceAll("<img src=\"../../graphics/global/hdr_ftrAdamlogo.gif\" width=\"77\" height=\"15\" border=\"0\" alt=\"adam.com\" />", "");

        htmlText = htmlText.replace("E\"));\n", "\n");
        htmlText = htmlText.replaceAll("<em>", "<b>");
        htmlText = htmlText.replaceAll("</em>", "</b>");
    }

    public HtmlTextView(Context context, Field field) {
        super(context);
        this.field = field;
        // Registers this view on the field.
        field.view = this;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        getSettings().setDefaultTextEncodingName("utf-8");
        setWebChromeClient(new WebChromeClient());
        loadHtml();
    }

    public static boolean create(Context context, ViewGroup parent, final Field field, int position) {
        HtmlTextView textView = new HtmlTextView(context, field);
        FieldRenderer.addViewAt(textView, parent, position);
        FieldRenderer.applyFieldMargins(context, field);
        return true;
    }

    @Override
    public void reset() {}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean handled = super.dispatchKeyEvent(event);


        // Scrolling reacts only to key-up, only after the WebView has handled the key, and only
        // while inside a ScrollView.
        if (scrollView == null || event.getAction() != KeyEvent.ACTION_UP) {
            return handled;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.hasNoModifiers()) {
                    scrollToCursor(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.hasNoModifiers()) {
                    scrollToCursor(false);
                }
                break;
            case KeyEvent.KEYCODE_TAB:
                if (event.hasNoModifiers()) {
                    scrollToCursor(true);
                } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                    scrollToCursor(false);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * The focused rect is shifted by getTop into the scroll content's coordinates and compared
     * with the viewport inset by the padding. For example, with padding 48, a viewport height of
     * 800 (704 after the inset) and a focused bottom at 1500, moving down scrolls to
     * 1500-704-48=748.
     */
    private void scrollToCursor(boolean belowThumb) {
        if (scrollView == null) return;

        visibleRect.set(scrollHelper.getFocusedRect());
        visibleRect.offset(0, getTop());

        scrollRect.set(scrollView.getScrollX(), scrollView.getScrollY(),
                scrollView.getScrollX() + scrollView.getWidth(),
                scrollView.getScrollY() + scrollView.getHeight());
        scrollRect.inset(0, scrollPadding);

        if (!scrollRect.contains(visibleRect)) {
            final int targetY;

            if (belowThumb) {
                int bottomExtra = visibleRect.bottom - scrollRect.height();
                targetY = bottomExtra - scrollPadding;
            } else {
                targetY = visibleRect.top - scrollPadding;
            }
            scrollView.smoothScrollTo(0, targetY);
        }
    }

    /**
     * Content arrives through setHtmlData instead.
     */
    @Override
    public void setFieldValue(Object value) {}

    @Override
    public Object getFieldValue() {
        if (field.text.isEmpty())
            return null;
        else
            return field.text;
    }

    @Override
    public void refresh() {}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The tracker is created once and kept across detaches. scrollView is cleared on detach,
        // which stops key-driven scrolling.
        scrollView =
                (ScrollView) ViewBackgrounds.findParent(this, ScrollView.class);

        if (scrollView != null && scrollHelper == null) {
            scrollHelper = new FocusRectTracker(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollView = null;
    }

    public void setHtmlData(String data) {
        // A null argument is ignored. Otherwise the text is replaced and reloaded through the same
        // normalization.
        if (data == null) return;

        field.text = data;
        loadHtml();
    }

    private void loadHtml() {
        htmlText = field.text;
        normalizeHtml();
        field.text = htmlText;
        String style = "<style>" + "body" + "{" +
                "font-family:" + "'Effra-Regular'" + "; font-size: 15px;" +
                "}</style>";
        String html = "<body>" + field.text + "</body>" + style;
        // Base64 avoids loadData's special treatment of characters such as '#' and '%' in plain
        // data. If encoding throws, the raw HTML is loaded instead.
        try {
            loadData(Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT),
                    "text/html; charset=utf-8", "base64");
        } catch (UnsupportedEncodingException exception) {
            loadData(html, "text/html", "utf-8");
        }
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public Field getField() {
        return field;
    }

    // Layer type changes are ignored
    @Override
    public void setLayerType(int layerType, Paint paint) {}
}
