/*
 * Tappable form row that shows an optional icon, a bold title and a right-hand caret, which turns
 * into a progress spinner while a dialog action runs. The constructor reads per-field options
 * first, then builds the icon, spinner, caret and label in an order that lets later views anchor
 * to the ids of earlier ones, and applies margins last. Clicks go to the field's click listener,
 * and onAccept and onCancel swap the caret and spinner. Sizes and paddings scale by
 * SdkCore.defaultFontSize, and refresh reapplies font and margins.
 */
package com.gardafen.members.sdk.views;

import resources.DimenIds;
import resources.DrawableIds;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.form2.FieldRenderer;
import app.ui.BorderStyles;
import app.ui.ColorUtils2;
import app.ui.DialogCallbacks;
import app.ui.FieldView;
import app.ui.FontStyles;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.views.spinner.ProgressSpinner;

import org.json.JSONObject;

public class IconButtonView extends RelativeLayout implements FieldView, DialogCallbacks {

    public static String TYPE = "iconButton";
    private final int defaultHeight = 80;
    private final int defaultHPadding = 10;
    public ImageView caret;
    private Context context;
    private Field field;
    private LinearLayout.LayoutParams params;
    private RelativeLayout.LayoutParams labelParams;
    private TextView label;
    private ImageView icon;
    private RelativeLayout.LayoutParams iconParams;
    private int height = defaultHeight;
    private int hPadding = defaultHPadding;
    private int iconResId;
    private RelativeLayout.LayoutParams caretParams;
    private ProgressSpinner spinner;
    private RelativeLayout.LayoutParams spinnerParams;
    /**
     * Multiplier on the current font size; -1 means unset.
     */
    private float fontSize = -1;
    // Color.WHITE (-1) means no caret color was configured
    private int caretColor = Color.WHITE;
    private String fontWeight = null;
    /**
     * Null keeps the icon's own colors.
     */
    private Integer iconColor;

    public IconButtonView(Context context, Field field) {
        super(context);
        this.context = context;
        this.field = field;
        field.view = this;

        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Must run first, because addIcon, addCaret and applyFont read the height, padding, color
        // and font values it sets.
        readOptions();
        addIcon();
        addSpinner();
        addCaret();

        // Added after the icon and caret so the label can be placed right of the icon and left of
        // the caret by their ids.
        addLabel();
        applyBackground();

        // Runs last because it updates the icon, label, spinner and caret layout params created
        // above.
        applyMargins();
        setOnClickListener(v -> dispatchClick(field, v));
    }

    private void applyMargins() {
        if (params == null) {
            return;
        }

        int margin = getResources().getDimensionPixelSize(DimenIds.sideMargin);
        // Footer and edge-to-edge fields drop the side margin and keep only their padding.
        if (field.isFooter() || field.params.contains("TDFieldOptionEdgeToEdge")) {
            margin = 0;
        }

        // Padding is multiplied by defaultFontSize, not density; with a left padding of 2 and a
        // defaultFontSize of 3, the left margin is sideMargin plus 6.
        params.setMargins(
                margin + Math.round(field.padding.left * SdkCore.defaultFontSize),
                Math.round(field.padding.top * SdkCore.defaultFontSize) + field.topMargin,
                margin + Math.round(field.padding.right * SdkCore.defaultFontSize),
                Math.round(field.padding.bottom * SdkCore.defaultFontSize)
        );

        setLayoutParams(params);
        updateIconLayout();
        updateLabelLayout();

        // Spinner and caret are laid out only when a caret exists, since addCaret may skip
        // creating it.
        if (caret != null) {
            updateSpinnerLayout();
            updateCaretLayout();
        }
    }

    /**
     * Builds the button, inserts it into the container at idx, applies the field's margins and
     * always reports success.
     */
    public static boolean createAndAdd(Context context, ViewGroup v, Field field, int idx) {
        View view = new IconButtonView(context, field);
        FieldRenderer.FieldViewHelper helper = FieldRenderer.FieldViewHelper;
        helper.addViewAt(view, v, idx);
        helper.applyFieldMargins(context, field);
        return true;
    }

    /**
     * Passes the field to its click listener if one is set; otherwise the tap does nothing.
     */
    private static void dispatchClick(Field field, View v) {
        if (field.clickActionListener != null) {
            field.clickActionListener.onClick(field);
        }

    }

    @Override
    public void reset() {

    }

    @Override
    public Field getField() {
        return field;
    }

    @Override
    public Object getFieldValue() {
        return null;
    }

    @Override
    public void setFieldValue(Object value) {

    }

    private int getHorizontalPadding() {
        // With the default hPadding of 10, this is 10 times defaultFontSize, rounded.
        return Math.round(hPadding * SdkCore.defaultFontSize);
    }

    private void addCaret() {

        // cancel if action show HUD
        if (field.action.data != null) {
            // Either a boolean true or the number 1 for showHUD skips the caret, so caret stays
            // null and onAccept and onCancel do nothing.
            if (field.action.data.optBoolean("showHUD") || (field.action.data.optInt("showHUD", 0) == 1)) {
                return;
            }
        }

        caret = new ImageView(context);
        caret.setId(View.generateViewId());

        // The no-image option leaves the caret empty while it keeps its place in the layout.
        if (!field.params.contains("TDFieldOptionNoImage")) {
            caret.setImageResource(DrawableIds.iconCaret);
        }

        // color
        if (caretColor != Color.WHITE) {
            caret.setColorFilter(caretColor);
        } else {
            caret.setColorFilter(ColorUtils2.getAccentColor(context));
        }

        caretParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        caretParams.addRule(CENTER_VERTICAL);
        caretParams.addRule(ALIGN_PARENT_RIGHT);

        updateCaretLayout();

        addView(caret);
    }

    private void updateCaretLayout() {
        int hPad = getHorizontalPadding();
        // The right margin is a fixed 15 scaled by defaultFontSize, independent of hPadding.
        caretParams.setMargins(hPad, 0, Math.round(15 * SdkCore.defaultFontSize), 0);
        caret.setLayoutParams(caretParams);
    }

    private void applyBackground() {
        int color;
        // The background uses the field color, falling back to white.
        if (!field.color.isEmpty()) {
            color = ColorUtils2.parseColor(context, field.color);
        } else {
            color = Color.WHITE;
        }

        setBackground(BorderStyles.buildDefault(color, 0));
    }

    private void addIcon() {
        icon = new ImageView(context);
        icon.setId(View.generateViewId());

        if (iconColor != null) {
            icon.setColorFilter(iconColor);
        }

        if (!field.image.isEmpty()) {
            // The image name is lowercased and its hyphens become underscores before lookup as a
            // drawable in the app package, so "Home-Icon" finds home_icon; an unknown name yields
            // 0 and leaves iconResId unchanged.
            int res = context.getResources().getIdentifier(field.image.toLowerCase().replace("-", "_"), "drawable", context.getPackageName());
            if (res != 0) {
                iconResId = res;
                icon.setImageResource(res);
            }
        }


        iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_VERTICAL);

        updateIconLayout();

        addView(icon);
    }

    private void updateIconLayout() {
        // The minimum height keeps the button at least this tall: by default 80 times
        // defaultFontSize.
        icon.setMinimumHeight(Math.round(height * SdkCore.defaultFontSize));
        // Reapplies the resolved resource each time the margins are updated.
        icon.setImageResource(iconResId);
        int hPad = getHorizontalPadding();
        iconParams.setMargins(hPad, 0, hPad, 0);
        icon.setLayoutParams(iconParams);
    }

    private void addLabel() {
        label = new TextView(context);

        // Full width between the icon and the caret, vertically centered.
        labelParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_VERTICAL);
        labelParams.addRule(RIGHT_OF, icon.getId());

        if (caret != null) {
            labelParams.addRule(LEFT_OF, caret.getId());
        }

        if (!field.textColor.isEmpty()) {
            label.setTextColor(ColorUtils2.parseColor(context, field.textColor));
        } else {
            label.setTextColor(Color.BLACK);
        }

        updateLabelLayout();

        label.setText(field.title);
        label.setId(View.generateViewId());
        // Points this view's accessibility label at the title text.
        setLabelFor(label.getId());

        applyFont();

        addView(label);
    }

    private void updateLabelLayout() {
        int margin = getResources().getDimensionPixelSize(DimenIds.labelVerticalMargin);
        labelParams.setMargins(0, margin, 0, margin);
        label.setLayoutParams(labelParams);
    }

    private void addSpinner() {
        spinner = new ProgressSpinner(context);
        spinner.setId(View.generateViewId());

        spinnerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(ALIGN_PARENT_RIGHT);
        spinnerParams.addRule(CENTER_VERTICAL);

        // Hidden until onAccept shows it in the caret's place at the right edge.
        spinner.setVisibility(View.GONE);

        updateSpinnerLayout();

        addView(spinner);
    }

    private void updateSpinnerLayout() {
        int size = getResources().getDimensionPixelSize(DimenIds.spinnerSize);
        spinnerParams.width = size;
        spinnerParams.height = size;
        spinnerParams.setMargins(0, 0, getHorizontalPadding(), 0);
        spinner.setLayoutParams(spinnerParams);
    }

    private void applyFont() {
        // Starts bold; fontSize scales it, so 1.2 gives 1.2 times currentFontSize, and light or
        // medium change the weight while any other value stays bold.
        TDFont font = FontStyles.boldFont();
        if (fontSize != -1) {
            font.setSize(SdkCore.currentFontSize * fontSize);
        }
        if (fontWeight != null && !fontWeight.isEmpty()) {
            switch (fontWeight) {
                case "light":
                    font.inLight();
                    break;
                case "medium":
                    font.inMedium();
                    break;
            }
        }
        TDFont.setFont(label, font);
    }

    @Override
    public void onAccept() {
        if (caret == null) {
            return;
        }
        // Invisible rather than gone keeps the caret's space, so the label anchored left of it
        // does not move.
        caret.setVisibility(INVISIBLE);
        if (field != null) {
            // The spinner color follows the field color.
            spinner.setColorByFieldColor(field.color);
        }
        spinner.setVisibility(VISIBLE);
        announceForAccessibility("Loading.");
    }

    @Override
    public void onCancel() {
        if (caret == null) {
            return;
        }
        caret.setVisibility(VISIBLE);
        spinner.setVisibility(GONE);
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    /**
     * Reapplies font and margins, picking up changed font-size values from SdkCore.
     */
    @Override
    public void refresh() {
        applyFont();
        applyMargins();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button consumes no touches, so they pass to the parent and no click fires.
        if (isEnabled()) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    private void readOptions() {
        // Options come from a JSONObject under field_data, and anything else leaves the defaults.
        // Missing keys keep the default height and padding, a null font weight, and unset colors
        // and size.
        Object _data = field.data.get("field_data");

        if (_data == null || !(_data instanceof JSONObject)) {
            return;
        }

        JSONObject data = ((JSONObject) _data);
        height = data.optInt("height", defaultHeight);
        hPadding = data.optInt("hPadding", defaultHPadding);
        fontWeight = data.optString("fontWeight", null);
        if (data.has("iconColor")) {
            iconColor = ColorUtils2.parseColor(context, data.optString("iconColor"));
        }
        if (data.has("caretColor")) {
            caretColor = ColorUtils2.parseColor(context, data.optString("caretColor"));
        }
        if (data.has("fontSize")) {
            fontSize = (float) data.optDouble("fontSize");
        }
    }

}
