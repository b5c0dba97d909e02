/*
 * Builds a round call button from three stacked images: a faint background that fills the view, a
 * tinted circle at half that size, and a centered icon. Touches tint the circle with the pressed
 * color while a finger is down or moving, restore the button color on any other action, and fire
 * the click listener on release.
 */
package app.videoroom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import drawables.DrawableIds;

public final class CallButtonView extends FrameLayout {

    public ImageView iconView;
    private int buttonColor = 0;
    private int pressedColor = Color.LTGRAY;

    private ImageView centerView;

    public CallButtonView(Context context, int iconId) {
        super(context);

        // The outer size is 100dp and the circle is 50dp, so at density 2 they are 200 and 100
        // pixels.
        int s = getButtonSize(context);
        int buttonSize = Math.round(50f * context.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(s, s);
        setLayoutParams(lp);

        ImageView iv = new ImageView(context);
        // -1 is MATCH_PARENT, so the background covers the whole button, and its 0.315 alpha keeps
        // it faint.
        iv.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        iv.setImageResource(DrawableIds.buttonBackground);
        iv.setAlpha(0.315f);
        addView(iv);

        centerView = new ImageView(context);
        FrameLayout.LayoutParams centerViewLp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        centerViewLp.gravity = Gravity.CENTER;
        centerView.setLayoutParams(centerViewLp);
        centerView.setImageResource(DrawableIds.buttonCircle);
        addView(centerView);

        iconView = new ImageView(context);
        // -2 is WRAP_CONTENT, so the icon keeps its drawable's own size at the center.
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(-2, -2);
        iconLp.gravity = Gravity.CENTER;
        iconView.setLayoutParams(iconLp);
        iconView.setImageResource(iconId);
        addView(iconView);
    }

    public static int getButtonSize(Context context) {
        return Math.round(100f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Handles touches manually: the center view is tinted with the pressed color on
     * ACTION_DOWN and ACTION_MOVE, and ACTION_UP triggers the click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Catch all the down/move events and set the color accordingly
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
            centerView.setColorFilter(pressedColor);
        }else{
            centerView.setColorFilter(buttonColor);
        }

        // Call click on the button when the event comes in from an ACTION_UP
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The click fires on any ACTION_UP this view receives, even when the finger has moved
            // off the button first.
            callOnClick();
            centerView.setColorFilter(buttonColor);
        }
        // Must return true
        return true;
    }


    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        // The color is applied at once, so the circle shows it before any touch; a new pressed
        // color takes effect only on the next down or move.
        centerView.setColorFilter(buttonColor);
    }

    public void setIconTint(int tint){
        iconView.setColorFilter(tint);
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }
}
