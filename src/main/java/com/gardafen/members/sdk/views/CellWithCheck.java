/*
 * Renders a form field as a titled row with a checkbox icon on the right, a thin highlight strip
 * aligned to the icon, and top and bottom dividers. In plain mode, tapping the icon toggles it:
 * checking selects every option named "Y" and clears the rest, and unchecking does the reverse.
 * When the field params carry the family-history or includes-options flag, tapping an unchecked
 * box opens a radio-option dialog instead, and tapping a checked box clears the text. Checked
 * state lives in both the icon's selected flag and the options' selected flags. getFieldValue
 * reads the options back, and setFieldValue drives the same state from a map keyed by the field
 * name.
 */
package com.gardafen.members.sdk.views;

import ai.ColorIds;
import ai.DimenIds;
import ai.DrawableIds;
import ai.ResourceIds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.TDFont;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.form2.FieldRenderer;

import app.ui.FieldUtilsKt;
import app.ui.FontStyles;
import app.ui.SdkUtils;
import app.ui.TypefaceSpan;

import app.accessibility.CheckboxAccessibility;

public class CellWithCheck extends BaseFieldView {
    public static String typeName = "cellWithCheck";
    /**
     * Read once from the field params in the constructor. Together with includesOptions, it picks
     * the icon's click handler and decides what second line updateTitleText appends.
     */
    private boolean isFamilyHistory;
    /**
     * Strip as wide as a divider, left-aligned with the icon and spanning the title's height.
     * setHighlighted recolors it.
     */
    private View highlightView;
    private boolean includesOptions = false;

    public CellWithCheck(MainActivity activity, final Field field) {
        super(activity, field);

        // These flags are fixed at construction, but setFieldValue checks field.params directly
        // instead of these booleans.
        if (field.params.contains("TDFieldOptionIsFamilyHistory")) {
            isFamilyHistory = true;
        }

        if (field.params.contains("TDFieldOptionIncludesOptions")) {
            includesOptions = true;
        }

        applyMargins();

        // The icon's id must be set before the highlight strip's ALIGN_LEFT rule refers to it
        // further down.
        iconView = new CheckboxImageView(activity);
        iconView.setId(ResourceIds.ICON_VIEW_ID);
        addTitleView();

        // With an empty title, updateTitleText is skipped and the title view keeps whatever
        // addTitleView gave it.
        if (!field.title.isEmpty()) {
            updateTitleText();
        }

        int checkSize = getResources().getDimensionPixelSize(DimenIds.CHECK_SIZE);
        RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(checkSize, checkSize);

        iconView.setBackgroundResource(DrawableIds.CHECK_BACKGROUND);

        checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (titleView != null) {
            checkParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
            checkParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());
            // Without the SdkCore flag the icon is described by its title. With the flag, the
            // tagged descriptions set at the end of the constructor replace this.
            if (!SdkCore.enabled) iconView.setContentDescription(titleView.getText());
        }
        iconView.setLayoutParams(checkParams);
        iconView.setColorFilter(0xFF000000);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView);

        highlightView = new View(activity);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelOffset(DimenIds.DIVIDER_WIDTH),
                activity.scaledDimen(DimenIds.CHECK_SIZE));
        viewParams.addRule(RelativeLayout.ALIGN_LEFT, iconView.getId());
        if (titleView != null) {
            viewParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
            viewParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleView.getId());
        }

        highlightView.setLayoutParams(viewParams);
        highlightView.setBackgroundColor(getResources().getColor(ColorIds.DIVIDER_COLOR));
        addView(highlightView);

        addTopDivider();
        addBottomDivider();

        // The icon is checked only when the current text matches an option named "Y"; the loop
        // stops there, so a later option does not reset the state.
        for (FieldOption option : field.options) {
            if (option.text.equals(field.text) && option.name.equals("Y")) {
                iconView.setImageResource(DrawableIds.CHECKED_ICON);
                iconView.setSelected(true);
                setAccessibilityState("checked");
                break;
            } else {
                // Each non-matching option writes "not_checked" again. A later match overwrites it
                // with "checked"; for example, options N then Y, with the text equal to Y's text,
                // end as "checked".
                setAccessibilityState("not_checked");
            }
        }

        // Flagged fields route icon taps to onCheckClick (dialog or clear). Plain fields route
        // them to toggleCheck.
        if (isFamilyHistory || includesOptions) {
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CellWithCheck.this.onCheckClick();
                }
            });
        } else {
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CellWithCheck.this.toggleCheck();
                }
            });
        }

        // The row becomes the single accessibility node, with icon and title hidden. The delegate
        // installed below is handed both child views to describe them together.
        this.iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        this.iconView.setLabelFor(this.getId());

        iconView.setFocusable(false);
        titleView.setFocusable(false);
        // Row taps matter only while the voice assistant is on; see onRootClick.
        setOnClickListener(this::onRootClick);

        ViewCompat.setAccessibilityDelegate(this, new CheckboxAccessibility(this, field, titleView, iconView));

        if (SdkCore.enabled) {
            // Descriptions are built from a prefix, the title and the screen name, for example
            // "_Check_" + "Smoker" + "|" + the screen name.
            this.setContentDescription("_FormCellWithCheck_" + field.title + "|" + FieldUtilsKt.getScreenName(field));
            this.iconView.setContentDescription("_Check_" + field.title + "|" + FieldUtilsKt.getScreenName(field));
        }
    }

    /**
     * Inserts the cell at the given position in the parent. Field margins are applied only when
     * the parent is a ConstraintLayout. The method returns true in every case.
     */
    public static boolean create(MainActivity activity, ViewGroup parent, final Field field, int position) {
        CellWithCheck cellWithCheck = new CellWithCheck(activity, field);
        FieldRenderer.addViewAt(cellWithCheck, parent, position);
        if (parent instanceof ConstraintLayout)
            FieldRenderer.applyFieldMargins(activity, field);
        return true;
    }

    /**
     * Forwards a row tap to the icon's click listener only when the voice assistant is enabled;
     * otherwise row taps do nothing.
     */
    private void onRootClick(View view) {
        if (SdkCore.isVoiceAssistantEnabled()) {
            iconView.callOnClick();
        }
    }

    @Override
    public void reset() {}

    /**
     * Writes the state string as both description and tag only while SdkCore.enabled is set;
     * otherwise it leaves the icon untouched.
     */
    protected void setAccessibilityState(String state) {
        if (SdkCore.enabled) {
            iconView.setContentDescription(state);
            iconView.setTag(state);
        }
    }

    /**
     * Opens the options dialog. For family-history fields the title is a localized question about
     * the field title. For includes-options fields the title is the placeholder with each "%@"
     * replaced by the lowercased title, so "Select %@" with title "Pets" becomes "Select pets".
     * With an empty or null placeholder the dialog keeps its own title.
     */
    protected void showOptionsDialog() {
        Dialog dialog = activity.createOptionsDialog();
        dialog.show();
        TextView title = (TextView) dialog.findViewById(ResourceIds.DIALOG_TITLE_ID);

        if (isFamilyHistory) {
            title.setText(SdkCore.config.localize("Who has %s history in your family?", field.title));
        } else if (includesOptions) {
            if (field.placeholder != null && !field.placeholder.isEmpty()) {
                String placeholder = field.placeholder;
                if (placeholder.contains("%@")) {
                    placeholder = placeholder.replace("%@", field.title.toLowerCase(Locale.ENGLISH));
                }
                title.setText(placeholder);
            }
        }

        TextView doneLabel = (TextView) dialog.findViewById(ResourceIds.DIALOG_DONE_ID);
        doneLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.notifyValueChanged();
            }
        });

        RadioGroup group = (RadioGroup) dialog.findViewById(ResourceIds.OPTIONS_GROUP_ID);
        for (final FieldOption option : field.options) {
            // Options with empty text stand for "unchecked" (onCheckClick selects them when
            // clearing), so they get no radio button.
            if (option.text.equals("")) continue;
            final RadioButton button = SdkUtils.createStyledRadioButton(activity);
            button.setText(SdkCore.config.localize(option.text));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CellWithCheck.this.field.text = option.text;
                    CellWithCheck.this.updateTitleText();
                    button.setChecked(true);
                    CellWithCheck.this.iconView.setImageResource(DrawableIds.CHECKED_ICON);
                    CellWithCheck.this.iconView.setSelected(true);

                    for (FieldOption otherOption : CellWithCheck.this.field.options) {
                        otherOption.selected = false;
                    }
                    option.selected = true;
                    CellWithCheck.this.activity.notifyValueChanged();
                }
            });
            group.addView(button);
            // The previously selected option is shown checked once its button is in the group.
            if (option.selected) button.setChecked(true);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only when the voice assistant runs and the SdkCore flag is off: the icon is
                // described by its title again and receives focus events after the dialog closes.
                if (!SdkCore.enabled && SdkCore.isVoiceAssistantEnabled()) {
                    iconView.setContentDescription(titleView.getText());
                    iconView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    iconView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        });
    }

    /**
     * Leaves field.text unchanged and only flips the icon and the option flags. With options Y and
     * N, checking leaves only Y selected and unchecking leaves only N selected; getFieldValue
     * later reports the first selected option.
     */
    protected void toggleCheck() {
        Field field = this.field;

        if (!iconView.isSelected()) {
            iconView.setImageResource(DrawableIds.CHECKED_ICON);
            iconView.setSelected(true);

            for (FieldOption option : field.options) {
                if (option.name.equals("Y"))
                    option.selected = true;
                else
                    option.selected = false;
            }

            announceForAccessibility(SdkCore.config.localize("%s checked", FieldUtilsKt.getAccessibilityLabelOrTitle(field)));
            setAccessibilityState("checked");
        } else {
            // A transparent color resource is used as the image to clear the check mark.
            iconView.setImageResource(android.R.color.transparent);
            iconView.setSelected(false);

            for (FieldOption option : field.options) {
                if (option.name.equals("Y"))
                    option.selected = false;
                else
                    option.selected = true;
            }

            announceForAccessibility(SdkCore.config.localize("%s not checked", FieldUtilsKt.getAccessibilityLabelOrTitle(field)));
            setAccessibilityState("not_checked");
        }
    }

    /**
     * When unchecked, state changes only once a dialog button is picked. When checked, the text is
     * emptied and every empty-text option becomes selected, so getFieldValue reports the first of
     * them.
     */
    protected void onCheckClick() {
        if (!iconView.isSelected()) {
            showOptionsDialog();
        } else {
            field.text = "";
            iconView.setImageResource(android.R.color.transparent);
            iconView.setSelected(false);

            for (FieldOption option : field.options) {
                if (option.text.equals("")) {
                    option.selected = true;
                } else {
                    option.selected = false;
                }
            }
            updateTitleText();
        }
    }

    /**
     * Builds an uppercase title in the body font. When field.text is set, a second line in the
     * light font is appended, with the span starting at the old length so only the new line is
     * lighter. For example, with family history, title "Diabetes" and text "Mother" the result is
     * "DIABETES\nRelationship: Mother"; with includes-options it is "DIABETES\nMother".
     */
    protected void updateTitleText() {
        if (titleView == null) return;

        SpannableStringBuilder checkText = new SpannableStringBuilder(field.title.toUpperCase());

        TypefaceSpan span = new TypefaceSpan(FontStyles.fieldBodyFont().getTypeface());
        checkText.setSpan(span, 0, checkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!field.text.isEmpty() && isFamilyHistory) {
            int start = checkText.length();
            String appended = "\n" + SdkCore.config.localize("Relationship") + ": " + SdkCore.config.localize(field.text);
            checkText.append(appended);
            span = new TypefaceSpan(FontStyles.fieldBodyFont().inLight().getTypeface());
            checkText.setSpan(span, start, start + appended.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (!field.text.isEmpty() && includesOptions) {
            int start = checkText.length();
            String appended = "\n" + field.text;
            checkText.append(appended);
            span = new TypefaceSpan(FontStyles.fieldBodyFont().inLight().getTypeface());
            checkText.setSpan(span, start, start + appended.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TDFont.setFont(titleView, FontStyles.formCellSubtitleFont());
        titleView.setText(checkText);
    }

    @Override
    public void setFieldValue(Object fieldValue) {

        // Only a HashMap is accepted. The value is looked up by field.name, and values that are
        // null or neither a String nor an ArrayList leave the cell unchanged.
        if (!(fieldValue instanceof HashMap)) return;

        Object value = ((HashMap) fieldValue).get(field.name);

        if (value == null) return;

        String stringValue = "";
        // Lists are joined into the bracketed form that getFieldValue splits, so ["12","34"]
        // becomes "[12,34]".
        if (value instanceof ArrayList) {
            stringValue = "[";

            for (int i = 0; i < ((ArrayList<?>) value).size(); i++) {
                Object nextValue = ((ArrayList) value).get(i);
                if (!(nextValue instanceof String)) continue;

                stringValue += (String) nextValue;

                if (i != ((ArrayList) value).size() - 1) {
                    stringValue += ",";
                }
            }
            stringValue += "]";
        } else if (value instanceof String) {
            stringValue = (String) value;
        } else {
            return;
        }

        // The first option whose value equals the string is applied. With no match, nothing
        // changes.
        for (FieldOption option : field.options) {
            if (option.value.equals(stringValue)) {
                // Only flagged fields take the option's text; plain fields keep their current
                // field.text.
                if (field.params.contains("TDFieldOptionIncludesOptions") || field.params.contains("TDFieldOptionIsFamilyHistory")) {
                    field.text = option.text;
                    if (field.params.contains("TDFieldOptionIsFamilyHistory")) {
                        updateTitleText();
                    } else if (field.params.contains("TDFieldOptionIncludesOptions")) {
                        updateTitleText();
                    }
                }

                // The checked state follows whether field.text is non-empty, not which option
                // matched. An option with empty text therefore unchecks the box.
                boolean isSelected = field.text.length() > 0;
                iconView.setSelected(isSelected);
                if (isSelected) {
                    iconView.setImageResource(DrawableIds.CHECKED_ICON);
                    iconView.setSelected(true);
                } else {
                    iconView.setImageResource(android.R.color.transparent);
                    iconView.setSelected(false);
                }

                setAccessibilityState(isSelected ? "checked" : "not_checked");

                // Selection is reset by text equality, so every option sharing the current text
                // ends up selected.
                for (FieldOption otherOption : field.options) {
                    otherOption.selected = field.text.equals(otherOption.text);
                }
                break;
            }
        }
    }

    @Override
    protected void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);
        // The base class picks the color for the state; it is mirrored onto the strip beside the
        // icon.
        int color = getHighlightColor(highlighted);
        highlightView.setBackgroundColor(color);
    }

    /**
     * Reports only the first selected option, or an empty map when none is selected. The value
     * goes under field.name and under a second key formed by replacing "_ids" with "s", so
     * "member_ids" also fills "members".
     */
    @Override
    public HashMap<String, Object> getFieldValue() {
        HashMap<String, Object> fields = new HashMap<>();
        for (FieldOption option : field.options) {
            if (option.selected) {
                ArrayList<String> participantIDs = new ArrayList<>();
                String originalParams = field.name.replace("_ids", "s");

                // Add existing field
                fields.put(field.name, option.value);

                // Split a bracketed ID pair into a list
                if (option.value.contains("[")) {
                    // A bracketed value is split at its first comma. "[12,34]" gives ["12","34"],
                    // while "[1,2,3]" gives ["1","2,3"].
                    participantIDs.add(option.value.substring(1, option.value.indexOf(",")));
                    participantIDs.add(option.value.substring(option.value.indexOf(",") + 1, option.value.length() - 1));
                    fields.put(field.name, participantIDs);
                }

                // Add the field under its original name
                if (field.params.contains("TDFieldOptionIncludesOptions")) {
                    fields.put(originalParams, option.value);

                    if (option.value.contains("[")) {
                        participantIDs = new ArrayList<>();


                        participantIDs.add(option.value.substring(1, option.value.indexOf(",")));
                        participantIDs.add(option.value.substring(option.value.indexOf(",") + 1, option.value.length() - 1));
                        fields.put(originalParams, participantIDs);
                    }
                } else {
                    // Fields without the includes-options flag report the option's text, not its
                    // value, under the second key.
                    fields.put(originalParams, option.text);
                }
                break;
            }
        }
        return fields;
    }
}
