/*
 * Read-only form row that draws a colored circle at its left with the field title centered in it.
 * The field text sits to the right, and when field_data supplies one, a formatted status-change
 * date appears below the text. The constructor reads field_data, builds the children in order and
 * sets the circle color, and onDraw paints the circle. A drawable named after the field image
 * replaces the title with a white icon. Sub-status rows draw a larger circle and hide the title.
 * The row returns no field value.
 */
package com.gardafen.members.sdk.views;

import res.DimenIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.form2.FieldRenderer;
import app.ui.ColorUtils2;
import app.ui.FieldView;
import app.ui.FontStyles;

import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;

import org.json.JSONObject;

public final class FormBulletView extends RelativeLayout implements FieldView {

    private final TextView titleView;
    private final TextView textView;
    private boolean isSubStatus;
    private int bulletSize;
    private final Paint bulletPaint;
    /**
     * Set only when field_data is a JSONObject. Otherwise it stays null, which skips the status
     * date and leaves isSubStatus false.
     */
    private JSONObject fieldData;
    @SuppressWarnings("unused")
    private int defaultSize;
    private Field boundField;

    public FormBulletView(Context context, Field field) {
        super(context);
        defaultSize = getResources().getDimensionPixelSize(DimenIds.form_bullet_default_size);
        titleView = new TextView(getContext());
        textView = new TextView(getContext());
        bulletPaint = new Paint();
        fieldData = null;
        boundField = field;
        boundField.view = this;
        bulletSize = getResources().getDimensionPixelSize(DimenIds.form_bullet_size);
        Object fieldDataObject = field.data.get("field_data");
        if(fieldDataObject != null && fieldDataObject instanceof JSONObject) {
            fieldData = (JSONObject) fieldDataObject;
            isSubStatus = fieldData.optBoolean("isSubStatus");
        }
        // ViewGroups skip onDraw by default; turning that off lets the bullet circle be painted.
        setWillNotDraw(false);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        addTitle();
        addText();
        addStatusDate();
        addBulletImage();
        int bulletColor = ColorUtils2.parseColor(context, field.color);
        bulletPaint.setAntiAlias(true);
        bulletPaint.setColor(bulletColor);
    }

    /**
     * Builds the row, adds it to the group at index through FieldRenderer, applies the field
     * margins and returns FieldRenderer's add result.
     */
    public static boolean attachToGroup(Context context, ViewGroup group, Field field, int index) {
        FormBulletView bulletView = new FormBulletView(context, field);
        boolean didAttach = FieldRenderer.addToGroup(context, group, index, bulletView, field);
        FieldRenderer.applyFieldMargins(context, field);
        return didAttach;
    }

    private void addBulletImage() {
        if(boundField.image.isEmpty())
            return;
        // The name is lower-cased with hyphens turned into underscores to form a drawable name, so
        // "Check-Mark" looks up check_mark. If no such drawable exists, the title stays visible.
        final String imageName = boundField.image.toLowerCase().replace("-", "_");
        int identifier = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
        if(identifier == 0)
            return;
        titleView.setVisibility(View.GONE);
        ImageView bulletImageView = new ImageView(getContext());
        LayoutParams viewLayoutParams = new LayoutParams(bulletSize, bulletSize);
        viewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bulletImageView.setScaleType(ImageView.ScaleType.CENTER);
        bulletImageView.setLayoutParams(viewLayoutParams);
        bulletImageView.setImageResource(identifier);
        // -1 is white, so the icon is tinted white over the colored circle, which shares its
        // bulletSize square and vertical center.
        bulletImageView.setColorFilter(-1);
        addView(bulletImageView);
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public Field getField() {
        return boundField;
    }

    @Override
    public Object getFieldValue() {
        return null;
    }

    @Override
    public void reset() {
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is centered bulletSize/2 from the left and halfway down the row. Its radius
        // is half of bulletSize, or 18 dp for sub-status rows, which is 54 px at density 3.
        float radius = (float) bulletSize / 2.0F;
        if(isSubStatus) {
            radius = getResources().getDisplayMetrics().density * 18F;
            titleView.setVisibility(View.GONE);
        }
        canvas.drawCircle((float) bulletSize / 2.0F, (float) getHeight() / 2.0F, radius, bulletPaint);
    }

    private void addTitle() {
        LayoutParams viewLayoutParams = new LayoutParams(bulletSize, bulletSize);
        viewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(viewLayoutParams);
        titleView.setTextColor(-1);
        // Gravity 17 (CENTER) places the title in the middle of the circle's square.
        titleView.setGravity(17);
        TDFont.setFont(titleView, FontStyles.fieldHeaderFont());
        if(!boundField.title.isEmpty())
            titleView.setText(boundField.title);
        addView(titleView);
    }

    private void addText() {
        LayoutParams viewLayoutParams = new LayoutParams(-1, -2);
        // Rule 10 (ALIGN_PARENT_TOP) pins the text to the top, and the left margin clears the
        // bullet plus 12 dp of spacing.
        viewLayoutParams.addRule(10);
        viewLayoutParams.leftMargin = bulletSize + Math.round(12F * getResources().getDisplayMetrics().density);
        viewLayoutParams.topMargin = Math.round(5F * getResources().getDisplayMetrics().density);
        textView.setLayoutParams(viewLayoutParams);
        textView.setTextColor(-16777216);
        TDFont.setFont(textView, FontStyles.fieldBodyFont());
        if(!boundField.text.isEmpty())
            textView.setText(boundField.text);
        addView(textView);
    }

    private void addStatusDate() {
        if(fieldData == null)
            return;
        String statusChangeDate = fieldData.optString("formattedStatusChangeDate");
        if(statusChangeDate.isEmpty())
            return;
        TextView statusDateTextView = new TextView(getContext());
        statusDateTextView.setText(statusChangeDate);
        statusDateTextView.setTextColor(-16777216);
        TDFont.setFont(statusDateTextView, FontStyles.lightFont());
        LayoutParams viewLayoutParams = new LayoutParams(-1, -2);
        // Gives the text view a generated id here so the date can be placed below it with rule 3
        // (BELOW).
        textView.setId(View.generateViewId());
        viewLayoutParams.addRule(3, textView.getId());
        viewLayoutParams.leftMargin = bulletSize + Math.round(12F * getResources().getDisplayMetrics().density);
        viewLayoutParams.topMargin = Math.round(5F * getResources().getDisplayMetrics().density);
        statusDateTextView.setLayoutParams(viewLayoutParams);
        addView(statusDateTextView);
    }

    @Override
    public void setFieldValue(Object obj) {
    }
    public static String formBulletKey = "formBullet";
}
