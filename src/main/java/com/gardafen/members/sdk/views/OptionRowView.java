/*
 * One list row: a right-aligned bullet or number in a fixed-width box, with the option text placed
 * after it. The text view gets its own Field built from the option's text, links, name and screen.
 */
package com.gardafen.members.sdk.views;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;

import app.screens.VideoVisitListener;

final public class OptionRowView extends FrameLayout {
    FormTextLabelTextView bulletView;
    FormTextLabelTextView textView;

    public OptionRowView(MainActivity2 activity, FieldOption option, VideoVisitListener videoListener) {
        super(activity);

        bulletView = new FormTextLabelTextView(getContext());
        bulletView.setText("•");
        bulletView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO); // preventing double "Bullet" announcement
        addView(bulletView);

        Field field = new Field();
        field.title = option.text;
        field.links = option.links;
        field.name = option.name;
        if (option.field != null) {
            field.screen = option.field.screen;
        }
        textView = new FormTextLabelTextView(activity, field, videoListener);
        addView(textView);

        layoutChildren();
    }

    public void layoutChildren() {
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Widths are in dp; at density 2 the bullet box is 60 pixels wide and the text starts at
        // 80.
        layoutParams.leftMargin = Math.round((getBulletWidth() + getGap()) * getResources().getDisplayMetrics().density);
        textView.setLayoutParams(layoutParams);

        bulletView.setLayoutParams(new LayoutParams(Math.round(getBulletWidth() * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT));
        bulletView.setGravity(Gravity.RIGHT);

        // A plain bullet box is narrowed by 3 dp, to 54 pixels at density 2; fresh params on each
        // call keep repeated calls from narrowing it again.
        if (bulletView.getText().equals("•")) {
            bulletView.getLayoutParams().width -= Math.round(3 * getResources().getDisplayMetrics().density);
        }
    }

    /**
     * Space between the bullet box and the text, in dp.
     */
    public float getGap() {
        return 10;
    }

    /**
     * Width of the bullet box, in dp.
     */
    public float getBulletWidth() {
        return 30;
    }
}
