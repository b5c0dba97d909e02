/*
 * Builds tab backgrounds and text colours chosen by view state. The parts are a coloured bottom
 * bar, a rounded background, and both layered together when the view is in both listed states.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import units.DimensionUtils;

public abstract class TabDrawables {
    public static final Drawable createStateDrawable(int indicatorColor, int backgroundColor) {
        Drawable indicatorDrawable = createIndicatorDrawable(indicatorColor);
        Drawable roundedBackground = createRoundedBackground(backgroundColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the combined entry must stay
        // ahead of the single-state ones. A view in neither state matches no entry.
        stateListDrawable.addState(new int[]{16842913, 16842908}, new LayerDrawable(new Drawable[]{roundedBackground, indicatorDrawable}));
        stateListDrawable.addState(new int[]{16842913}, indicatorDrawable);
        stateListDrawable.addState(new int[]{16842908}, roundedBackground);
        return stateListDrawable;
    }

    public static final ColorStateList createTextColorStateList() {
        // Colours pair with states by index. The empty state set is last and matches any state, so
        // it supplies the default colour.
        int[][] states = {new int[]{16842913}, new int[]{16842908}, new int[0]};
        int[] colors = new int[3];
        colors[0] = -15197927;
        colors[1] = -16752388;
        colors[2] = -11118761;
        return new ColorStateList(states, colors);
    }

    private static final Drawable createRoundedBackground(int i) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        // The 4 dp corner radius is converted to pixels for the current screen density.
        gradientDrawable.setCornerRadius(DimensionUtils.dpToPx(4.0f));
        return gradientDrawable;
    }

    private static final Drawable createIndicatorDrawable(int i) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        LayerDrawable layerDrawable = new LayerDrawable(new GradientDrawable[]{gradientDrawable});
        // The single layer is 4 dp tall and placed by the given gravity, so it draws a bar instead
        // of filling the bounds.
        layerDrawable.setLayerHeight(0, DimensionUtils.dpToPxInt(4));
        layerDrawable.setLayerGravity(0, 80);
        return layerDrawable;
    }
}
