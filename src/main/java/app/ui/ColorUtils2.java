package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.gardafen.members.sdk.SdkCore;

/** Colours given by name ("primary", an app colour resource, an Android colour name) or as "#hex". */
public final class ColorUtils2 {

    private ColorUtils2() {}

    /** A "#hex" or Android colour name, else the fallback. */
    public static int parseColor(String color, int fallback) {
        if (color == null || color.trim().isEmpty()) return fallback;
        String c = color.trim();
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            try {
                return Color.parseColor("#" + c);
            } catch (IllegalArgumentException e2) {
                return fallback;
            }
        }
    }

    /** 0 (transparent) for an empty or unknown colour. */
    public static int parseColor(Context context, String color) {
        if (color == null || color.trim().isEmpty()) return 0;
        String c = color.trim();
        if (c.equalsIgnoreCase("primary")) return getPrimaryColor(context);
        if (c.equalsIgnoreCase("accent") || c.equalsIgnoreCase("secondary")) return getAccentColor(context);
        int id = context == null ? 0 : context.getResources().getIdentifier(c, "color", context.getPackageName());
        return id != 0 ? ContextCompat.getColor(context, id) : parseColor(c, 0);
    }

    /** A colour value, or the colour of the app resource it names. */
    public static int getColorValue(int color) {
        if ((color >>> 24) != 0x7f || SdkCore.appContext == null) return color;
        try {
            Resources res = SdkCore.appContext.getResources();
            return "color".equals(res.getResourceTypeName(color)) ? ContextCompat.getColor(SdkCore.appContext, color) : color;
        } catch (Resources.NotFoundException e) {
            return color;
        }
    }

    private static int themeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    public static int getPrimaryColor(Context context) {
        return SdkCore.primaryColor != null ? SdkCore.primaryColor : themeColor(context, android.R.attr.colorPrimary);
    }

    public static int getAccentColor(Context context) {
        return SdkCore.accentColor != null ? SdkCore.accentColor : themeColor(context, android.R.attr.colorAccent);
    }

    public static int secondaryColor(Context context) {
        return SdkCore.secondaryColor != null ? SdkCore.secondaryColor : themeColor(context, android.R.attr.colorSecondary);
    }

    public static int tertiaryColor(Context context) {
        return SdkCore.tertiaryColor != null ? SdkCore.tertiaryColor : getAccentColor(context);
    }

    public static int getErrorColor(Context context) {
        return SdkCore.errorColor != null ? SdkCore.errorColor : themeColor(context, android.R.attr.colorError);
    }

    public static int blend(int from, int to, float ratio) {
        return ColorUtils.blendARGB(from, to, ratio);
    }

    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int withAlpha(int color, float alpha) {
        return ColorUtils.setAlphaComponent(color, Math.round(alpha * 255));
    }

    public static int getFocusColor(int color) { return withAlpha(color, 0.4f); }

    /** Tints the view's background with the named colour, or the primary colour when none is given. */
    public static void applyTint(View view, String color) {
        int c = color == null || color.isEmpty() ? getPrimaryColor(view.getContext()) : parseColor(view.getContext(), color);
        view.setBackgroundTintList(ColorStateList.valueOf(c));
    }

    public static void tintCursor(TextView view, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        Drawable cursor = view.getTextCursorDrawable();
        if (cursor != null) cursor.setTint(color);
    }
}
