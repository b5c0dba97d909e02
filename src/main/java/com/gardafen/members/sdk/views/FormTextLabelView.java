/*
 * Builds a read-only form label as a vertical LinearLayout: an optional title line, an optional
 * bold value line and an optional divider, each added only when the field supplies data for it.
 * The constructor converts the raw field text according to option flags (date, yes/no, state name,
 * upper case), picks fonts and colors, and turns the field's density-independent padding into
 * layout margins. The static create method builds the view and hands it to the FieldRenderer
 * helper for insertion. setFieldValue and reset do nothing, so the shown value is fixed at
 * construction, while getFieldValue reads the field's raw text rather than the converted display
 * text.
 */
package com.gardafen.members.sdk.views;

import ai.ColorIds;
import ai.DimenIds;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;

import app.ui.FieldUtilsKt;

import app.screens.VideoVisitListener;

import org.json.JSONArray;
import org.json.JSONObject;

import app.form2.FieldRenderer;

import app.ui.ColorUtils2;
import app.ui.FieldView;
import app.ui.FontStyles;
import app.ui.SdkUtils;

import units.DimensionUtils;

public final class FormTextLabelView extends LinearLayout implements FieldView {
   public static String typeName = "formTextLabel";
   private Field field;
   private FormTextLabelTextView titleView;
   private FormTextLabelTextView valueView;
   private LayoutParams layoutParams;
   private boolean locked;

   public FormTextLabelView(MainActivity2 activity, Field field, VideoVisitListener listener) {
      super(activity);
      this.field = field;
      field.view = this;
      // Orientation 1 stacks title above value; gravity 5 right-aligns both when the right option
      // is set.
      this.setOrientation(1);
      if (field.params.contains("TDFieldOptionRight")) {
         this.setGravity(5);
      }

      float density = this.getResources().getDisplayMetrics().density;
      // An empty title means no title view, so titleView stays null and later calls must check it.
      if (!field.title.isEmpty()) {
         FormTextLabelTextView title = new FormTextLabelTextView(activity);
         this.titleView = title;
         android.widget.LinearLayout.LayoutParams titleParams = new android.widget.LinearLayout.LayoutParams(-2, -2);
         titleParams.bottomMargin = Math.round(density * 1.25F);
         title.setLayoutParams(titleParams);
         this.titleView.setText(field.title);
         this.titleView.setFormTextLabelAccessibilityDelegate(field);
         this.addView(this.titleView);
         this.titleView.setTextColor(ColorUtils2.parseColor(activity, "darkGray"));
      }

      // The value line appears only for non-empty text; conversions below change only the
      // displayed copy, never field.text.
      if (!field.text.isEmpty()) {
         String text = field.text;
         // Date conversion formats the text using the listener's current text and the 24-hour
         // flag.
         if (field.params.contains("TDFieldOptionConvertFullDate")) {
            text = SdkUtils.formatDateTimeWithStyle(listener.getCurrentText(), text, field.params.contains("TDFieldOption24HoursFormat"));
         } else if (field.params.contains("TDFieldOptionConvertBool")) {
            // Only an exact "Y" maps to the localized Yes; any other value, including lowercase,
            // shows No.
            if (text.equals("Y")) {
               text = SdkCore.config.localize("Yes");
            } else {
               text = SdkCore.config.localize("No");
            }
         } else if (field.params.contains("TDFieldOptionConvertState")) {
            // The state file is a JSON array of value/text pairs; the first entry whose value
            // equals the text replaces it, and a missing match or any read or parse error leaves
            // the text unchanged.
            try {
               JSONArray states = new JSONArray(SdkUtils.readAssetAsString(activity, "gardafen_sdk/state_strings.txt"));

               for(int i = 0; i < states.length(); ++i) {
                  JSONObject state = states.getJSONObject(i);
                  if (text.equals(state.optString("value"))) {
                     text = state.optString("text");
                     break;
                  }
               }
            } catch (Exception e) {
            }
         }

         // Upper-casing runs after conversion, so converted text such as a state name is
         // capitalized too.
         if (field.params.contains("TDFieldOptionCapitalizeCharacters")) {
            text = text.toUpperCase();
         }

         // Link fields use the constructor that takes the field and listener.
         if (field.params.contains("TDFieldOptionIsLink")) {
            this.valueView = new FormTextLabelTextView(activity, field, listener);
         } else {
            this.valueView = new FormTextLabelTextView(activity);
         }

         this.valueView.setBold(true);
         this.valueView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-2, -2));
         this.valueView.setText(text);
         // An empty textColor falls back to the fixed default value color.
         if (field.textColor.isEmpty()) {
            this.valueView.setTextColor(-15197927);
         } else {
            FormTextLabelTextView value = this.valueView;
            value.setTextColor(ColorUtils2.parseColor(activity, field.textColor));
         }

         this.addView(this.valueView);
      }

      this.layoutParams = new LayoutParams(-1, -2);
      int margin;
      if (field.params.contains("TDFieldOptionHasBottomDivider")) {
         View divider = new View(activity);
         MarginLayoutParams dividerParams = new LayoutParams(-1, this.getResources().getDimensionPixelSize(DimenIds.dividerHeight));
         // The divider carries the field padding plus 7.5dp above and 3dp below, e.g. padding.top
         // 4 at density 2 gives (4 + 7.5) * 2 = 23px plus field.topMargin.
         dividerParams.setMargins(Math.round(field.padding.left * density), Math.round((field.padding.top + 7.5F) * density) + field.topMargin, Math.round(field.padding.right * density), Math.round((field.padding.bottom + 3.0F) * density));
         divider.setLayoutParams(dividerParams);
         if (field.color.isEmpty()) {
            divider.setBackgroundColor(this.getResources().getColor(ColorIds.dividerColor));
         } else {
            divider.setBackgroundColor(ColorUtils2.parseColor(activity, field.color));
         }

         this.addView(divider);
         // With a divider, the padding is already on the divider, so the row gets only horizontal
         // margins and footers get none.
         if (!field.isFooter()) {
            margin = this.getResources().getDimensionPixelSize(DimenIds.fieldHorizontalMargin);
            this.layoutParams.setMargins(margin, 0, margin, 0);
         }
      } else {
         // Without a divider, padding and horizontal margin go straight onto the row's margins.
         margin = this.getResources().getDimensionPixelSize(DimenIds.fieldHorizontalMargin);
         this.layoutParams.setMargins(Math.round(field.padding.left * density) + margin, Math.round(field.padding.top * density) + field.topMargin, margin + Math.round(field.padding.right * density), Math.round(field.padding.bottom * density));
      }

      // The margins computed in either branch are read back and reapplied with full width and zero
      // weight.
      margin = this.layoutParams.topMargin;
      int bottomMargin = this.layoutParams.bottomMargin;
      int leftMargin = this.layoutParams.leftMargin;
      int rightMargin = this.layoutParams.rightMargin;
      if (field.params.contains("TDFieldOptionLocked")) {
         this.locked = true;
      }

      LayoutParams params = this.layoutParams;
      params.width = -1;
      params.weight = 0.0F;
      params.setMargins(leftMargin, margin, rightMargin, bottomMargin);
      this.setLayoutParams(this.layoutParams);
      // The 8dp bottom padding matches the amount excluded in getBaseline.
      this.setPadding(0, 0, 0, DimensionUtils.dpToPx(8));
      this.applyFonts();
      // The content descriptions encode the field name and screen name separated by "|", for title
      // and value separately.
      if (SdkCore.enabled) {
         View label = this.titleView;
         if (label != null) {
            label.setContentDescription("_FormLabel_Title_" + field.name + "|" + FieldUtilsKt.getScreenName(field));
         }

         label = this.valueView;
         if (label != null) {
            label.setContentDescription("_FormLabel_Value_" + field.name + "|" + FieldUtilsKt.getScreenName(field));
         }
      }
   }

   /**
    * Returns whatever the helper reports for the insertion; field margins are applied afterwards
    * only when the parent is a ConstraintLayout.
    */
   public static boolean create(MainActivity2 activity, ViewGroup group, Field field, int index, VideoVisitListener listener) {
      FormTextLabelView view = new FormTextLabelView(activity, field, listener);
      FieldRenderer.FieldViewHelper helper = FieldRenderer.FieldViewHelper;
      boolean added = helper.addToGroup(activity, group, index, view, field);
      if (group instanceof ConstraintLayout) {
         helper.applyFieldMargins(activity, field);
      }

      return added;
   }

   /**
    * Checks run in order, so a field with both the header and bold options gets the header font.
    */
   private void applyFonts() {
      FormTextLabelTextView label = this.titleView;
      if (label != null) {
         TDFont.setFont(label, FontStyles.fieldTitleFont());
      }

      label = this.valueView;
      if (label != null) {
         if (this.field.params.contains("TDFieldOptionFontHeader")) {
            TDFont.setFont(this.valueView, FontStyles.fieldHeaderFont());
            label = this.valueView;
            float density = this.getResources().getDisplayMetrics().density;
            // The header font value is pulled up 6dp by a negative top padding.
            label.setPadding(0, -Math.round(6.0F * density), 0, 0);
         } else if (this.field.params.contains("TDFieldOptionBold") && !this.field.params.contains("TDFieldOptionFontPharmacy")) {
            TDFont.setFont(this.valueView, FontStyles.fieldBodyFont());
         } else if (this.field.params.contains("TDFieldOptionFontMediumHeader")) {
            TDFont.setFont(this.valueView, FontStyles.fieldHeaderFont());
         } else {
            TDFont.setFont(this.valueView, FontStyles.fieldBodyFont());
         }

      }
   }

   @Override
   public final int getBottomMargin() {
      return 0;
   }

   // Baseline sits halfway down the content, excluding the 8dp bottom padding.
   @Override
   public final int getBaseline() {
      return Math.round((float)(this.getMeasuredHeight() - DimensionUtils.dpToPx(8)) / 2.0F);
   }

   @Override
   public final Field getField() {
      return this.field;
   }

   @Override
   public final String getFieldValue() {
      String value;
      // Returns null for empty text, otherwise the raw text with every "$" removed, e.g. "$12.50"
      // becomes "12.50".
      if (this.field.text.isEmpty()) {
         value = null;
      } else {
         value = this.field.text.replace("$", "");
      }

      return value;
   }

   @Override
   public final void refresh() {
      this.applyFonts();
   }

   /**
    * Does nothing; the label has no editable state to clear.
    */
   @Override
   public final void reset() {
   }

   /**
    * Ignores the value; the label shows only what was built from the field at construction.
    */
   @Override
   public final void setFieldValue(Object value) {
   }

   /**
    * Changes only the title line and does nothing when no title was created.
    */
   public final void setText(String text) {
      FormTextLabelTextView label = this.titleView;
      if (label != null) {
         label.setText(text);
      }
   }
}
