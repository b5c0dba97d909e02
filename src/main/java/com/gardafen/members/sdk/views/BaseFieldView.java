/*
 * Provides the shared base for form field rows built on a RelativeLayout: a title TextView, an
 * optional icon and thin top and bottom divider views whose color shows focus. The constructor
 * links the view back to its Field and caches screen density; subclasses then build their
 * children, and addTitleView must run before addBottomDivider because the bottom divider aligns to
 * the title's id. applyMargins turns the field's density-independent padding and option flags into
 * LinearLayout margins and may write field.topMargin. Focus changes recolor both dividers through
 * getHighlightColor, so both dividers must exist before the view can gain or lose focus.
 */
package com.gardafen.members.sdk.views;

import ai.ColorIds;
import ai.DimenIds;
import ai.DrawableIds;
import ai.ResourceIds;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDFont;

import app.ui.ColorUtils2;
import app.ui.FieldView;
import app.ui.FontStyles;
import app.ui.SdkUtils;

public abstract class BaseFieldView extends RelativeLayout implements FieldView {
   protected MainActivity activity;
   protected View bottomDivider;
   protected float density;
   protected Field field;
   public ImageView iconView;
   protected TextView titleView;
   protected View topDivider;

   public BaseFieldView(MainActivity activity, Field field) {
      super(activity);
      this.density = activity.getResources().getDisplayMetrics().density;
      this.activity = activity;
      this.field = field;
      // Registers this view on the field so code that holds only the Field can reach its view.
      field.view = this;
      // The drawable background is applied only below API 26.
      if (Build.VERSION.SDK_INT < 26) {
         this.setBackgroundResource(DrawableIds.fieldBackground);
      }

   }

   protected void addBottomDivider() {
      this.bottomDivider = new View(this.activity);
      this.bottomDivider.setId(ResourceIds.fieldBottomDivider);
      LayoutParams params = new LayoutParams(-1, this.getResources().getDimensionPixelOffset(DimenIds.dividerHeight));
      // Rule 8 is ALIGN_BOTTOM, so the divider sits on the title's bottom edge; titleView must
      // already exist or getId fails.
      params.addRule(8, this.titleView.getId());
      this.bottomDivider.setLayoutParams(params);
      this.bottomDivider.setBackgroundColor(this.getResources().getColor(ColorIds.dividerColor));
      this.addView(this.bottomDivider);
   }

   protected void addTitleView() {
      // Opaque black title text.
      this.addTextView(-16777216);
   }

   /**
    * Call after any iconView is created, because the title is placed left of the icon only when
    * iconView is already set.
    */
   protected void addTextView(int textColor) {
      this.titleView = new TextView(this.activity);
      this.titleView.setMinimumHeight(this.activity.getDimen(DimenIds.fieldMinHeight));
      LayoutParams params = new LayoutParams(-2, -2);
      params.addRule(9);
      if (this.iconView != null) {
         params.addRule(0, this.iconView.getId());
      } else {
         // Without an icon the title keeps 20dp clear on the right, e.g. 40px at density 2.
         params.rightMargin = Math.round(this.density * 20.0F);
      }

      int padding = this.getResources().getDimensionPixelSize(DimenIds.fieldTextPadding);
      this.titleView.setPadding(padding, padding, padding, padding);
      this.titleView.setEllipsize(TextUtils.TruncateAt.END);
      this.titleView.setId(ResourceIds.fieldTitle);
      this.titleView.setLayoutParams(params);
      this.applyFont();
      this.titleView.setTextColor(textColor);
      // Gravity 16 centers the text vertically within the minimum field height.
      this.titleView.setGravity(16);
      this.titleView.setLetterSpacing(SdkUtils.getLetterSpacing(this.getContext()));
      this.addView(this.titleView);
   }

   protected void addTopDivider() {
      this.topDivider = new View(this.activity);
      LayoutParams params = new LayoutParams(-1, this.getResources().getDimensionPixelOffset(DimenIds.dividerHeight));
      this.topDivider.setLayoutParams(params);
      this.topDivider.setBackgroundColor(this.getResources().getColor(ColorIds.dividerColor));
      this.addView(this.topDivider);
   }

   @Override
   public int getBottomMargin() {
      int margin;
      // Only a field flagged as last gets extra bottom space; every other field returns 0.
      if (this.field.params.contains("TDFieldOptionIsLast")) {
         margin = this.getResources().getDimensionPixelSize(DimenIds.lastFieldBottomMargin);
      } else {
         margin = 0;
      }

      return margin;
   }

   @Override
   public Field getField() {
      return this.field;
   }

   @Override
   public abstract Object getFieldValue();

   /**
    * A highlighted field uses its screen's bar color when both field and screen are present, else
    * the highlight color resource; unhighlighted returns the normal divider color.
    */
   protected int getHighlightColor(boolean highlighted) {
      int color;
      if (highlighted) {
         Field field = this.field;
         if (field != null) {
            Screen screen = field.screen;
            if (screen != null) {
               color = ColorUtils2.parseColor(this.activity, screen.barColor);
               return color;
            }
         }

         color = this.getResources().getColor(ColorIds.highlightColor);
      } else {
         color = this.getResources().getColor(ColorIds.dividerColor);
      }

      return color;
   }

   @Override
   public void refresh() {
      this.applyFont();
   }

   @Override
   public abstract void setFieldValue(Object value);

   protected void applyFont() {
      TDFont.setFont(this.titleView, FontStyles.fieldBodyFont());
   }

   protected void applyMargins() {
      int margin = this.getResources().getDimensionPixelSize(DimenIds.fieldHorizontalMargin);
      // The divider height is subtracted from the bottom padding, e.g. 8dp at density 2 with a 2px
      // divider gives 14px.
      int bottomMargin = Math.round(this.field.padding.bottom * this.density) - this.getResources().getDimensionPixelSize(DimenIds.dividerHeight);
      // Indented fields double the horizontal margin.
      if (this.field.params.contains("TDFieldOptionIndent")) {
         margin *= 2;
      }

      int sideMargin = margin;
      // Footer fields keep their padding but lose the extra side margin.
      if (this.field.isFooter()) {
         sideMargin = 0;
      }

      // Conditional-switch dropdowns override both field.topMargin and the bottom margin with the
      // dropdown spacing; the top spacing applies only to the first dropdown that does not skip
      // vertical padding.
      if (this.field.params.contains("TDFieldOptionDropdownConditionalSwitch")) {
         if (this.field.params.contains("TDFieldOptionDropdownFirst") && !this.field.params.contains("TDFieldOptionSkipVerticalPadding")) {
            this.field.topMargin = this.getResources().getDimensionPixelSize(DimenIds.dropdownSpacing);
         } else {
            this.field.topMargin = 0;
         }

         bottomMargin = this.getResources().getDimensionPixelSize(DimenIds.dropdownSpacing);
      }

      ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      // Left margin is padding plus side margin, e.g. padding.left 10 at density 2 with a 16px
      // margin gives 36px.
      margin = Math.round(this.field.padding.left * this.density) + sideMargin;
      int top = Math.round(this.field.padding.top * this.density);
      Field field = this.field;
      params.setMargins(margin, top + field.topMargin, Math.round(field.padding.right * this.density) + sideMargin, bottomMargin);
      this.setLayoutParams(params);
   }

   @Override
   protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
      // Losing focus always clears the highlight; gaining it highlights only outside touch mode,
      // such as keyboard or D-pad navigation.
      if (!focused) {
         this.setHighlighted(false);
      } else if (!this.isInTouchMode()) {
         this.setHighlighted(true);
      }

   }

   /**
    * Both dividers take the same color, so each must have been added first.
    */
   protected void setHighlighted(boolean highlighted) {
      int color = this.getHighlightColor(highlighted);
      this.topDivider.setBackgroundColor(color);
      this.bottomDivider.setBackgroundColor(color);
   }
}
