package com.gardafen.members.sdk.data;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import res.DimenIds;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.gardafen.members.sdk.SdkCore;

import app.form2.FieldWidths;

/**
 * Text font data
 */
public final class TDFont {
  /**
   * The constant MAX_FONT_SCALE_RATIO.
   */
  public static final float MAX_FONT_SCALE_RATIO = 1.2f;
  /**
   * The Is italic.
   */
  private boolean isItalic = false;
  /**
   * The Size.
   */
  private float size;
  /**
   * The Typeface.
   */
  private Typeface typeface;

  /**
   * Instantiates a new Td font.
   *
   * @param font the font
   */
  public TDFont(Typeface font) {
    typeface = font;
    size = 10f;
  }

  /**
   * Instantiates a new Td font.
   *
   * @param font the font
   * @param size the size
   */
  public TDFont(Typeface font, float size) {
    typeface = font;
    this.size = size;
  }

  /**
   * In regular td font.
   *
   * @param tdFont the td font
   * @return the td font
   */
  public static TDFont inRegular(TDFont tdFont) {
    // Keeps the current italic flag and switches only the weight to regular. The passed font is
    // modified in place and returned.
    if (tdFont.isItalic()) return tdFont.setTypeface(SdkCore.italicFont);
    else return tdFont.setTypeface(SdkCore.regularFont);
  }

  /**
   * Limit font scale boolean.
   *
   * @param field the field
   * @return the boolean
   */
  public static boolean limitFontScale(Field field) {
    // Returns true when the previous sibling in the same list was not added to the root, or when
    // the field is single-line or partial width. A field at position 0, or one missing from its
    // list (indexOf is -1), skips the sibling check.
    if (field == null) return false;

    if (field.isFooter() && field.screenFooter != null) {
      int position = field.screenFooter.footerFields.indexOf(field);

      if (position > 0) {
        Field previousField = field.screenFooter.footerFields.get(position - 1);
        if (previousField != null && !previousField.addedToRoot) return true;
      }
    } else if (field.screen != null) {
      int position = field.screen.fields.indexOf(field);

      if (position > 0) {
        Field previousField = field.screen.fields.get(position - 1);
        if (previousField != null && !previousField.addedToRoot) return true;
      }
    }

    // Field params must be non-null here.
    return field.params.contains("TDFieldOptionSingleLine") || FieldWidths.isPartialWidth(field);
  }

  /**
   * Sets font.
   *
   * @param textView the text view
   * @param tdFont   the td font
   */
  public static void setFont(TextView textView, TDFont tdFont) {
    textView.setTextSize(COMPLEX_UNIT_PX, tdFont.getSize());
    textView.setTypeface(tdFont.getTypeface());
  }

  /**
   * Sets font.
   *
   * @param textView          the text view
   * @param tdFont            the td font
   * @param maxFontScaleRatio the max font scale ratio
   */
  public static void setFont(TextView textView, TDFont tdFont, float maxFontScaleRatio) {
    float fontSize = tdFont.getSize();
    float contentFontScale = SdkCore.currentFontSize / SdkCore.defaultFontSize;
    if (contentFontScale > maxFontScaleRatio) {
      // The size is rescaled so the effective user scale stops at maxFontScaleRatio. With default
      // 16, current 24 and ratio 1.2, the scale is 1.5, over the limit, so a size of 30 becomes 30
      // / 24 * 19.2 = 24 px. That is 1.2 times the unscaled 20.
      fontSize = tdFont.getSize() / SdkCore.currentFontSize * (SdkCore.defaultFontSize * maxFontScaleRatio );
    }
    textView.setTextSize(COMPLEX_UNIT_PX, fontSize);
    textView.setTypeface(tdFont.getTypeface());
  }

  /**
   * Sets font.
   *
   * @param paint  the paint
   * @param tdFont the td font
   */
  public static void setFont(Paint paint, TDFont tdFont) {
    paint.setTextSize(tdFont.getSize());
    paint.setTypeface(tdFont.getTypeface());
  }

  /**
   * With header size td font.
   *
   * @param context the context
   * @return the td font
   */
  public TDFont withHeaderSize(Context context) {
    // Display density is a small multiplier, so this test compares it against 100, not a pixel
    // count.
    if (context.getResources().getDisplayMetrics().density > 100f) {
      // getDimensionPixelSize rounds to whole pixels, so the stored size is always an integer
      // value.
      this.setSize(context.getResources().getDimensionPixelSize(DimenIds.HEADER_SIZE_LARGE));
    } else {
      this.setSize(context.getResources().getDimensionPixelSize(DimenIds.HEADER_SIZE));
    }
    return this;
  }

  /**
   * Gets size.
   *
   * @return the size
   */
  public float getSize() {
    return size;
  }

  /**
   * Gets typeface.
   *
   * @return the typeface
   */
  public Typeface getTypeface() {
    return typeface;
  }

  /**
   * Is italic boolean.
   *
   * @return the boolean
   */
  public boolean isItalic() {
    return isItalic;
  }

  /**
   * Sets is italic.
   *
   * @param val the val
   * @return the is italic
   */
  public TDFont setItalic(boolean val) {
    this.isItalic = val;
    return this;
  }

  /**
   * Sets size.
   *
   * @param size the size
   * @return the size
   */
  public TDFont setSize(float size) {
    this.size = size;
    return this;
  }

  /**
   * Sets typeface.
   *
   * @param typeface the typeface
   * @return the typeface
   */
  public TDFont setTypeface(Typeface typeface) {
    this.typeface = typeface;
    return this;
  }

  /**
   * With regular body size td font.
   *
   * @param context the context
   * @return the td font
   */
  public TDFont withRegularBodySize(Context context) {
    this.setSize(context.getResources().getDimensionPixelSize(DimenIds.REGULAR_BODY_SIZE));
    return this;
  }

  /**
   * With small body size td font.
   *
   * @param context the context
   * @return the td font
   */
  public TDFont withSmallBodySize(Context context) {
    this.setSize(context.getResources().getDimensionPixelSize(DimenIds.SMALL_BODY_SIZE));
    return this;
  }

  /**
   * With medium body size td font.
   *
   * @param context the context
   * @return the td font
   */
  public TDFont withMediumBodySize(Context context) {
    this.setSize(context.getResources().getDimensionPixelSize(DimenIds.MEDIUM_BODY_SIZE));
    return this;
  }

  /**
   * With large body size td font.
   *
   * @param context the context
   * @return the td font
   */
  public TDFont withLargeBodySize(Context context) {
    this.setSize(context.getResources().getDimensionPixelSize(DimenIds.LARGE_BODY_SIZE));
    return this;
  }

  /**
   * Sets the size from a dimension resource.
   *
   * @param context the context
   * @param idVal   the id val
   * @return the td font
   */
  public TDFont fontWithSize(Context context, int idVal) {
    this.setSize(context.getResources().getDimensionPixelSize(idVal));
    return this;
  }

  /**
   * In bold td font.
   *
   * @return the td font
   */
  public TDFont inBold() {
    if (this.isItalic()) return setTypeface(SdkCore.boldItalicFont);
    else return setTypeface(SdkCore.boldFont);
  }

  /**
   * In medium td font.
   *
   * @return the td font
   */
  public TDFont inMedium() {
    if (this.isItalic()) return setTypeface(SdkCore.mediumItalicFont);
    else return setTypeface(SdkCore.mediumFont);
  }

  /**
   * In light td font.
   *
   * @return the td font
   */
  public TDFont inLight() {
    if (this.isItalic()) return setTypeface(SdkCore.lightItalicFont);
    else return setTypeface(SdkCore.lightFont);
  }


  /**
   * In italics td font.
   *
   * @return the td font
   */
  public TDFont inItalics() {
    Typeface typeface = getTypeface();
    // Maps each known weight to its italic counterpart. Any other typeface falls back to plain
    // italic, losing its weight. getTypeface must be non-null.
    if (typeface.equals(SdkCore.lightFont)) setTypeface(SdkCore.lightItalicFont);
    else if (typeface.equals(SdkCore.boldFont)) setTypeface(SdkCore.boldItalicFont);
    else if (typeface.equals(SdkCore.regularFont)) setTypeface(SdkCore.italicFont);
    else if (typeface.equals(SdkCore.mediumFont)) setTypeface(SdkCore.mediumItalicFont);
    else setTypeface(SdkCore.italicFont);

    this.setItalic(true);
    return this;
  }

  /**
   * Not italics td font.
   *
   * @return the td font
   */
  public TDFont notItalics() {
    Typeface typeface = getTypeface();
    // Reverse of inItalics: any unrecognised typeface becomes regular.
    if (typeface.equals(SdkCore.lightItalicFont)) setTypeface(SdkCore.lightFont);
    else if (typeface.equals(SdkCore.boldItalicFont)) setTypeface(SdkCore.boldFont);
    else if (typeface.equals(SdkCore.italicFont)) setTypeface(SdkCore.regularFont);
    else if (typeface.equals(SdkCore.mediumItalicFont)) setTypeface(SdkCore.mediumFont);
    else setTypeface(SdkCore.regularFont);

    this.setItalic(false);
    return this;
  }
}
