/*
 * Builds a tappable form cell that shows an uppercased title and an optional subtitle, with an
 * icon on the right and dividers above and below. Its state is a two-way choice between options
 * named "Y" and "N". The active flag sets the title's opacity, the icon and which radio button
 * starts checked. It starts true and is cleared when an option valued "N" is already selected.
 * Tapping opens a dialog with two radio buttons, and committing a choice flips active, rewrites
 * the options' selected flags and refreshes the accessibility extra text.
 */
package com.gardafen.members.sdk.views;

import res.ColorIds;
import res.DimenIds;
import res.DrawableIds;
import res.ResourceIds;

import android.app.Dialog;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.accessibility.ButtonAccessibility;
import app.ui.FieldUtilsKt;
import app.form2.FieldRenderer;
import app.ui.FontStyles;
import app.ui.SdkUtils;
import app.ui.TypefaceSpan;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.TDFont;

public final class FormWithSubtitleView extends BaseFieldView {

	/**
	 * Public, static and non-final, so other code can read this type key and can also reassign it.
	 */
	public static String typeName = "cellWithSubtitle";
	/**
	 * Starts true, so a field with no preselected "N" option is shown active.
	 */
	private boolean active = true;
	private ImageView iconView2;

	private final ButtonAccessibility accessibilityHelper;

	public FormWithSubtitleView(MainActivity activity, Field field){
		super(activity, field);

		// Any selected option valued "N" makes the cell inactive. accessibilityHelper is still
		// null at this point, so setActive only stores the flag.
		for(FieldOption option : field.options){
			if(option.value.equals("N") && option.selected){
				setActive(false);
			}
		}

		applyMargins();
		addTitleView();

		// Must come after addTitleView, because updateTitleText returns early while titleView is
		// null.
		updateTitleText();

		iconView2 = new ImageView(activity);
		Resources resources = getResources();
		int size = resources.getDimensionPixelSize(DimenIds.iconSize);
		// The icon is a square of iconSize pixels, centred vertically against the right edge and
		// kept one icon width in from it by the right margin.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
		layoutParams.rightMargin = size;
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconView2.setLayoutParams(layoutParams);
		addView(iconView2);

		// Must follow the creation of iconView2, because updateIcon uses it without a null check.
		updateIcon();

		addTopDivider();
		addBottomDivider();

		setOnClickListener((view) -> {
			onCellClicked(view);
		});

		// Created after the active flag is settled, so canToggle already reflects any preselected
		// "N" option.
		accessibilityHelper = new ButtonAccessibility(this, field, titleView, canToggle());
		accessibilityHelper.setExtraText(getCurrentSelectedOption());
		// When SdkCore.enabled is set, the cell gets a content description built from the field
		// name and screen name, and the button accessibility delegate is not installed.
		if(SdkCore.enabled){
			this.setContentDescription("_FormWithSubtitle_" + field.name + "|" + FieldUtilsKt.getScreenName(field));
		}
		else
			ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
	}

	/**
	 * Taps are ignored when canToggle is false, which happens only for an inactive medicine field.
	 */
	private void onCellClicked(View view){
		if(!canToggle()){
			return;
		}

		showChoiceDialog();
	}

	/**
	 * Marks the cell inactive: it dims the title, blanks the icon and closes the dialog. It then
	 * selects the option named "N" and clears "Y", and options with other names keep their flags.
	 */
	private void selectYes(){
		this.active = false;
		updateTitleText();
		updateIcon();
		activity.dismissDialog();

		for(FieldOption option : field.options){
			if(option.name.equals("Y")){
				option.selected = false;
			}

			if(option.name.equals("N")){
				option.selected = true;
			}
		}

		accessibilityHelper.setExtraText(getCurrentSelectedOption());
	}

	/**
	 * The active icon appears only for an active cell with a non-empty title; in every other case
	 * a transparent colour resource blanks the image view.
	 */
	private void updateIcon(){
		if(active && !field.title.isEmpty()){
			iconView2.setImageResource(DrawableIds.activeIcon);
		}
		else{
			iconView2.setImageResource(android.R.color.transparent);
		}
	}

	/**
	 * Set the formatted text in title textview.
	 */
	private void updateTitleText(){
		// Guards calls made before addTitleView has created the title view.
		if(titleView == null){
			return;
		}
		// The uppercased title is spanned over its whole length with the field body font.
		SpannableStringBuilder ssb = new SpannableStringBuilder(field.title.toUpperCase());
		TypefaceSpan boldSpan = new TypefaceSpan(FontStyles.fieldBodyFont().getTypeface());
		ssb.setSpan(boldSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(!field.text.isEmpty()){
			int ssbLength = ssb.length();
			// The subtitle starts on a new line only when a title precedes it. With an empty title
			// the newline is stripped, so title "" and text "Daily" produce "Daily", spanned from
			// 0 to 5.
			String subtitleString = "\n" + field.text;
			if(ssbLength == 0){
				subtitleString = subtitleString.replace("\n", "");
			}
			ssb.append(subtitleString);
			TypefaceSpan regularSpan = new TypefaceSpan(FontStyles.formCellSubtitleFont().getTypeface());
			ssb.setSpan(regularSpan, ssbLength, ssbLength + subtitleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The cast requires the cell's layout params to already be LinearLayout.LayoutParams.
			// A titled cell with a subtitle wraps its content, and an untitled one is fixed at 40
			// times density pixels.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)getLayoutParams();
			if(!field.title.isEmpty()){
				layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else{
				int height = Math.round(40 * density);
				layoutParams.height = height;
			}
		}
		// The title is drawn at half opacity when the cell is inactive or has no title.
		if(active && !field.title.isEmpty()){
			titleView.setAlpha(1f);
		}
		else{
			titleView.setAlpha(.5f);
		}
		TDFont.setFont(titleView, FontStyles.formCellSubtitleFont());
		titleView.setText(ssb);
	}

	/**
	 * Returns the text of the last selected option in list order, or the localized "Unknown
	 * status" when no option is selected.
	 */
	private String getCurrentSelectedOption(){
		String result = SdkCore.config.localize("Unknown status");
		for(FieldOption option : field.options){
			if(option.selected){
				result = option.text;
			}
		}
		return result;
	}

	/**
	 * Mirror of selectYes: it marks the cell active, selects "Y" and clears "N".
	 */
	private void selectNo(){
		this.active = true;
		updateTitleText();
		updateIcon();
		activity.dismissDialog();

		for(FieldOption option : field.options){
			if(option.name.equals("Y")){
				option.selected = true;
			}

			if(option.name.equals("N")){
				option.selected = false;
			}
		}

		accessibilityHelper.setExtraText(getCurrentSelectedOption());
	}

	/**
	 * Inserts a new cell at index through the shared helper and applies field margins only for
	 * ConstraintLayout containers. It always returns true.
	 */
	public static boolean attachTo(MainActivity activity, ViewGroup container, Field field, int index){
		FormWithSubtitleView view = new FormWithSubtitleView(activity, field);
		FieldRenderer.FieldViewHelper helper = FieldRenderer.FieldViewHelper;
		helper.addViewAt(view, container, index);

		if(container instanceof ConstraintLayout){
			helper.applyFieldMargins(activity, field);
		}
		return true;
	}

	/**
	 * A cell without a title never opens the dialog.
	 */
	private void showChoiceDialog(){
		if(field.title.isEmpty()){
			return;
		}
		String yesOption = "", noOption = "";
		// The option named "Y" supplies the yes label and every other option overwrites the no
		// label, so the last non-"Y" option wins. If either label is still empty, no dialog is
		// shown.
		for(FieldOption fieldOption : field.options){
			if(fieldOption.name.equals("Y")){
				yesOption = fieldOption.text;
			}
			else
				noOption = fieldOption.text;
		}
		if(yesOption.isEmpty() || noOption.isEmpty()){
			return;
		}
		// The dialog is shown before its views are looked up. The message and cancel views are
		// used without null checks, while the title view is filled only when getDialogTitle
		// returns a title.
		Dialog dialog = activity.createDialog();
		dialog.show();
		TextView headerTextView = dialog.findViewById(ResourceIds.dialogMessage);
		headerTextView.setText(getDialogMessage());

		TextView tvTitle = dialog.findViewById(ResourceIds.dialogTitle);
		String title = getDialogTitle();
		if(tvTitle != null && title != null){
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);

			// Marks the dialog title as a heading for screen readers.
			ViewCompat.setAccessibilityDelegate(tvTitle, new AccessibilityDelegateCompat(){
				@Override
				public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfoCompat info){
					super.onInitializeAccessibilityNodeInfo(v, info);
					info.setHeading(true);
				}
			});
		}

		TextView cancelTextView = dialog.findViewById(ResourceIds.dialogCancel);
		cancelTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				activity.dismissDialog();
			}
		});

		// The no button is added first, so it sits above the yes button in the group.
		final RadioGroup choiceRadioGroup = dialog.findViewById(ResourceIds.dialogRadioGroup);
		RadioButton noButton = SdkUtils.createStyledRadioButton(activity);
		noButton.setText(noOption);
		noButton.setTextColor(getResources().getColor(ColorIds.noOptionText));
		choiceRadioGroup.addView(noButton);
		RadioButton yesButton = SdkUtils.createStyledRadioButton(activity);
		yesButton.setText(yesOption);
		choiceRadioGroup.addView(yesButton);

		// With a voice assistant, checking a button only reveals the save view, and tapping save
		// commits the choice based on noButton. Without one, each button commits on click:
		// noButton runs selectYes and yesButton runs selectNo.
		if(SdkCore.isVoiceAssistantEnabled()){
			final TextView saveTextView = dialog.findViewById(ResourceIds.dialogSave);
			choiceRadioGroup
					.setOnCheckedChangeListener((group, checkedId) -> FormWithSubtitleView
					.updateVisibility(saveTextView, group, checkedId));
			saveTextView.setOnClickListener((view) -> this.onRadioSelectionClick(noButton,
					view));
		}
		else{
			noButton.setOnClickListener((view) -> this.onYesClicked(view));
			yesButton.setOnClickListener((view) -> this.onNoClicked(view));
		}

		// The checked-change listener is set first, so this pre-check also makes the save view
		// visible in voice-assistant mode.
		if(active){
			yesButton.setChecked(true);
		}
		else{
			noButton.setChecked(true);
		}
	}

	/**
	 * The null check is needed because the constructor calls this method before
	 * accessibilityHelper exists.
	 */
	private void setActive(boolean active){
		this.active = active;
		if(accessibilityHelper != null){
			accessibilityHelper.setActionHintEnabled(canToggle());
		}
	}

	/**
	 * Returns null for fields that are neither allergy nor medicine, which leaves the dialog's
	 * title view untouched.
	 */
	private String getDialogTitle(){
		String dialogTitle = null;
		if(field.params.contains("TDFieldOptionIsAllergy")){
			dialogTitle = SdkCore.config.localize("Update Allergy");
		}
		else if(field.params.contains("TDFieldOptionIsMedicine")){
			dialogTitle = SdkCore.config.localize("Update Medication");
		}
		return dialogTitle;
	}

	/**
	 * For an allergy, the message is the title plus a localized Reaction line. Otherwise the text
	 * must split on ", " into at least two parts: "10mg, twice daily" gives Quantity 10mg and
	 * Frequency twice daily, and text without the separator gives an empty message.
	 */
	private String getDialogMessage(){
		String dialogMessage;
		if(field.params.contains("TDFieldOptionIsAllergy")){
			dialogMessage = field.title + "\n" + SdkCore.config.localize("Reaction") + ": " + field.text;
		}
		else{
			String text = field.text;
			String[] split = text.split(", ");
			if(split.length > 1){
				dialogMessage = field.title + "\n" + SdkCore.config.localize("Quantity") + ": " + split[0] + "\n" + SdkCore.config.localize("Frequency") + ": " + split[1];
			}
			else{
				dialogMessage = "";
			}
		}
		return dialogMessage;
	}

	/**
	 * Only an inactive medicine field refuses to toggle.
	 */
	private boolean canToggle(){
		return active || !field.params.contains("TDFieldOptionIsMedicine");
	}

	/**
	 * A checkedId of -1 means the group was cleared, which hides the save view again.
	 */
	private static void updateVisibility(TextView saveTextView, RadioGroup group, int checkedId){
		if(checkedId != -1){
			saveTextView.setVisibility(View.VISIBLE);
		}
		else{
			saveTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * otherRadioButton is the dialog's no button, and when it is checked selectYes runs.
	 */
	private void onRadioSelectionClick(RadioButton otherRadioButton, View view){
		if(otherRadioButton.isChecked()){
			selectYes();
		}
		else{
			selectNo();
		}
		activity.dismissDialog();
	}

	private void onYesClicked(View view){
		selectYes();
	}

	private void onNoClicked(View view){
		selectNo();
	}

	@Override
	public void reset(){

	}

	/**
	 * A treatment field with an action returns the action's data. Otherwise the result is the
	 * first selected option's value, or "Y" when no option is selected.
	 */
	@Override
	public Object getFieldValue(){
		if(field.params.contains("TDFieldOptionIsTreatment")){
			Action fieldAction = field.action;
			if(fieldAction != null){
				return fieldAction.data;
			}
		}
		for(FieldOption option : field.options){
			if(option.selected){
				return option.value;
			}
		}
		return "Y";
	}

	@Override
	public void setFieldValue(Object value){

	}
}
