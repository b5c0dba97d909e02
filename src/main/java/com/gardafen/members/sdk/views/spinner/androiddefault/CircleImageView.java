/*
 * Image view with a circular background of a given color and an elevation, which forwards its View
 * animation start and end callbacks to an optional listener.
 */
package com.gardafen.members.sdk.views.spinner.androiddefault;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

class CircleImageView extends androidx.appcompat.widget.AppCompatImageView {

    private Animation.AnimationListener animationListener;
    private int diameter;

    public CircleImageView(Context context, int color) {
        super(context);

        final float density = getContext().getResources().getDisplayMetrics().density;
        diameter = (int) (3.5F * density);

        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // Elevation of 4 dp, which is 8 px at density 2.
        ViewCompat.setElevation(this, density * 4.0F);
        circle.getPaint().setColor(color);
        setBackground(circle);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // With no listener set, the callback is not forwarded.
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the oval's paint rather than replacing the background; with any other kind of
        // background the call changes nothing.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }
}
