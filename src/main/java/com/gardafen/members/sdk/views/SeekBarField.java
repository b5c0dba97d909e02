/*
 * Implements a seek bar whose progress snaps to evenly spaced steps, one step per field option.
 * onDraw paints it as a coloured track with circular checkpoints and a custom thumb, and
 * drawLabels paints the option labels. hasValue separates "not answered" from position 0: it
 * starts false for TDFieldOptionDefaultEmpty fields and is set by a drag, a preselected option or
 * any animated move. Releasing a drag or an accessibility scroll snaps to the nearest step and
 * animates there, and the answer is the option mapped from the current progress. Sizes, paints and
 * the label font scale with SdkCore font factors and are recomputed by refresh.
 */
package com.gardafen.members.sdk.views;

import res.DrawableIds;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.ui.ColorUtils2;
import app.ui.FieldUtilsKt;
import app.ui.FieldView;
import app.ui.FontStyles;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldOption;
import com.gardafen.members.sdk.data.TDFont;

public final class SeekBarField extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener, FieldView {
	Paint grayPaint = new Paint();
	Paint errorPaint = new Paint();
	Paint whitePaint = new Paint();
	Paint fillPaint = new Paint();
	Paint strokePaint = new Paint();
	Paint progressPaint = new Paint();
	Paint textPaint = new Paint();
	Context context;
	Field field;
	/**
	 * Progress units between adjacent options; the constructor replaces this default.
	 */
	int stepSize = 33;
	/**
	 * False means unanswered: onDraw hides the thumb, and the value getters return null or 0.
	 */
	boolean hasValue;
	int animDuration = 400;
	private int topMargin;
	boolean errorStatus = false;
	private int sidePadding;
	private int thumbOffset;
	private LinearLayout.LayoutParams layoutParams;
	private OnSeekBarProgressChangeListener progressListener;

	public SeekBarField(Context context, Field field){
		super(context);
		this.context = context;
		this.field = field;

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		applyLayoutParams();
		applyPadding();
		applyThumbOffset();

		hasValue = !field.params.contains("TDFieldOptionDefaultEmpty");
		// Integer division runs before rounding: with max 100, four options give 33 and three give
		// 50. At least two options are needed, because one option makes the divisor zero.
		stepSize = Math.round(getMax() / (field.options.size() - 1));
		setKeyProgressIncrement(stepSize);
		setOnSeekBarChangeListener(this);
		// Hides the stock progress drawable, since onDraw paints the track itself.
		getProgressDrawable().setAlpha(0);
		applyColors();
		setBackgroundResource(DrawableIds.seekBarBackground);
	}

	/**
	 * Each label's centre is the thumb offset plus the snapped step's share of the bar plus the
	 * edge inset. Its half-width comes from the current text paint. Labels fail to fit if the
	 * first comes within 5 px of the left, neighbours sit less than 10 px apart, or the last comes
	 * within 5 px of the width plus two insets.
	 */
	private boolean labelsFit(){
		float barLength = getWidth() - (sidePadding * 2);

		// Store offsets and widths for each label entry in this matrix
		// In the form: {{offset, width}, ...}
		float[][] textsX = new float[field.options.size()][2];

		// Populate
		for(int i = 0; i < field.options.size(); i++){
			FieldOption option = field.options.get(i);
			textsX[i][0] = (float)thumbOffset + (float)(((double)snapToStep(stepSize * i)) / getMax() * barLength) + edgeInset();
			textsX[i][1] = textPaint.measureText(option.text) / 2;
		}

		// Check for overlaps
		for(int i = 0; i < field.options.size() + 1; i++){
			if(i == 0){
				// First label should not reach zero
				if(textsX[i][0] - textsX[i][1] - 5 < 0){
					return false;
				}
			}
			else if(i == field.options.size()){
				// Check last label separately
				float screenWidth = getWidth() + edgeInset() * 2;
				float lastSpace = screenWidth - (textsX[field.options.size() - 1][0] + textsX[field.options.size() - 1][1]) - 5;
				if(lastSpace < 0){
					return false;
				}
			}
			else{
				float labelStart = textsX[i][0] - textsX[i][1];
				float prevLabelEnd = textsX[i - 1][0] + textsX[i - 1][1];
				if(labelStart - prevLabelEnd - 10 < 0){
					return false;
				}
			}
		}

		return true;
	}

	private boolean isAnswered(){
		return hasValue;
	}

	/**
	 * Maps progress to an index as options*(progress-1)/max. With four options and max 100,
	 * progress 33 gives 128/100 = 1, progress 100 gives 396/100 = 3, and progress 0 gives -4/100 =
	 * 0 under truncating division.
	 */
	private FieldOption getCurrentFieldOption(){
		return field.options.get(field.options.size() * (getProgress() - 1) / getMax());
	}

	/**
	 * Rounds to the nearest multiple of stepSize: with stepSize 33, 50 becomes round(1.52) * 33 =
	 * 66, and 16 becomes 0.
	 */
	private int snapToStep(int progress){
		int numStepsAway = Math.round((float)progress / stepSize);
		return numStepsAway * stepSize;
	}

	/**
	 * The height uses the default font scale while the top margin uses the current one. The side
	 * margins use edgeInset.
	 */
	private void applyLayoutParams(){
		layoutParams.height = Math.round(32f * SdkCore.defaultFontSize);
		topMargin = Math.round(20f * SdkCore.currentFontSize);
		layoutParams.setMargins(edgeInset(), topMargin, edgeInset(), 0);
		setLayoutParams(layoutParams);
	}

	private void applyPadding(){
		sidePadding = Math.round(16f * SdkCore.defaultFontSize);
		setPadding(sidePadding, 0, sidePadding, 0);
	}

	/**
	 * The font is reapplied to the paint every time. Shrinking needs a measured width, so it waits
	 * for a parent, then lowers the size one unit at a time until the labels fit or the size
	 * reaches 15.
	 */
	private void updateLabelFont(){
		TDFont.setFont(textPaint, FontStyles.sliderOptionFont());

		// No need to update the font till view is added to screen (i.e, has parent)
		if(getParent() == null){
			return;
		}

		float textSize = FontStyles.sliderOptionFont().getSize();

		while(!labelsFit()){
			if(textSize <= 15){
				break;
			}
			textSize--;
			textPaint.setTextSize(textSize);
		}

		if(getParent() != null){
			((View)getParent()).invalidate();
		}
	}

	private void applyThumbOffset(){
		thumbOffset = Math.round(16f * SdkCore.defaultFontSize);
		setThumbOffset(thumbOffset);
	}

	private void applyStrokeWidth(){
		strokePaint.setStrokeWidth(2 * SdkCore.defaultFontSize);
	}

	/**
	 * The field colour, or "lightBlue" when the colour is null or empty, drives the stroke, fill,
	 * progress and label paints. Labels are centre-aligned, so the x values passed to drawText are
	 * label centres.
	 */
	private void applyColors(){
		// Apply colors
		String colorStr = "lightBlue";
		String fieldColor = field.color;
		if(fieldColor != null && !fieldColor.isEmpty()){
			colorStr = field.color;
		}
		int color = ColorUtils2.parseColor(context, colorStr);

		// Create the paints
		strokePaint.setStyle(Paint.Style.STROKE);
		applyStrokeWidth();
		strokePaint.setColor(color);
		strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setColor(color);
		fillPaint.setAntiAlias(true);
		grayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		grayPaint.setColor(ColorUtils2.parseColor(context, "gray"));
		grayPaint.setAntiAlias(true);
		errorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		errorPaint.setColor(ColorUtils2.getErrorColor(context));
		errorPaint.setAntiAlias(true);
		whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		whitePaint.setColor(ColorUtils2.parseColor(context, "white"));
		whitePaint.setAntiAlias(true);
		progressPaint.setColor(color);
		progressPaint.setAntiAlias(true);
		textPaint.setColor(color);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		updateLabelFont();
	}

	/**
	 * Marks the field answered before animating, even when the target equals the current progress.
	 */
	public void animateToProgress(int progress){
		hasValue = true;

		int curValue = getProgress();
		// 99 is mapped to 100, so the third step of 33 lands on the end of a 100-unit bar.
		final int newValue = (progress == 99 ? 100 : progress);
		int diff = (curValue - newValue);
		int absDiff = (diff < 0) ? diff * -1 : diff;
		// The duration scales with distance in half-steps: moving 66 with stepSize 33 gives 66 /
		// 16 * 400 = 1650 ms, because stepSize / 2 uses integer division.
		long duration = (long)(((double)absDiff / (stepSize / 2)) * animDuration);

		ValueAnimator animator = ValueAnimator.ofInt(curValue, newValue);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator){
				int animatedValue = (int)valueAnimator.getAnimatedValue();
				setProgress(animatedValue);
			}
		});

		animator.start();
	}

	public void snapAndAnimate(int progress){
		progress = snapToStep(progress);
		animateToProgress(progress);
	}

	@Override
	public void reset(){

	}

	/**
	 * Each option's label is drawn at the same centre that labelsFit computes, with baseline as
	 * its y.
	 */
	public void drawLabels(Field field, Canvas canvas, int baseline){
		float barLength = getWidth() - (sidePadding * 2);
		for(int i = 0; i < field.options.size(); i++){
			FieldOption option = field.options.get(i);
			float garbageAst = (float)(((double)snapToStep(stepSize * i)) / getMax() * barLength);
            garbageAst += (float)thumbOffset;
			garbageAst += edgeInset();
			canvas.drawText(option.text, garbageAst, baseline, textPaint);

			// A preselected option is consumed once: the bar animates to its step and the flag is
			// cleared, so later draws do not re-trigger the move.
			if(option.selected){
				hasValue = true;
				snapAndAnimate(stepSize * i);
				option.selected = false;
			}
		}
	}

	/**
	 * The field is editable only when answered and not in the error state.
	 */
	public boolean isEditable(){
		return isAnswered() && !errorStatus;
	}

	@Override
	public int getBottomMargin(){
		return 0;
	}

	/**
	 * Returns 0 when unanswered. With options it returns the mapped option's score, and without
	 * options the raw progress.
	 */
	public int getFieldScore(){
		if(!hasValue){
			return 0;
		}

		return (field.options.size() > 0) ? getCurrentFieldOption().score : getProgress();
	}

	/**
	 * Returns null when unanswered. With options it returns the mapped option's value, and without
	 * options the raw progress.
	 */
	@Override
	public Object getFieldValue(){
		if(!hasValue){
			return null;
		}

		return (field.options.size() > 0) ? getCurrentFieldOption().value : getProgress();
	}

	@Override
	public void setFieldValue(Object value){
		// We don't allow external field value setting on SeekBarField
	}

	@Override
	public Field getField(){
		return this.field;
	}

	/**
	 * Fifteen units of the default font scale, rounded to pixels; it is used for the margins and
	 * the label positions.
	 */
	public int edgeInset(){
		return Math.round(15f * SdkCore.defaultFontSize);
	}

	@Override
	public void refresh(){
		applyLayoutParams();
		applyPadding();
		applyThumbOffset();
		applyStrokeWidth();
		updateLabelFont();
	}

	/**
	 * The thumb centre is thumbOffset plus the progress share of the bar length. The small, big
	 * and medium radii are a sixth, a fifth and a third of the height.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas){
		// Draw progress bar with circles
		float barLength = getWidth() - (sidePadding * 2);
		int height = getHeight();
		float thumbCX = (float)thumbOffset + (int)((double)getProgress() / (double)getMax() * barLength);
		float cy = (float)height / 2f;
		float smallRadius = (float)height / 6f;
		float mediumRadius = (float)height / 3f;
		float bigRadius = (float)height / 5f;
		// barProgress divides by a fixed 100 rather than getMax, unlike thumbCX.
		float barProgress = (float)getProgress() / 100 * barLength;

		// The error state replaces both track segments with one error-coloured rectangle starting
		// at the current progress.
		if(!errorStatus){
			canvas.drawRect(getLeft(), cy - 3 * SdkCore.defaultFontSize, getLeft() + barProgress, cy + 3 * SdkCore.defaultFontSize, progressPaint);
			canvas.drawRect(getLeft() + barProgress, cy - 1.5f * SdkCore.defaultFontSize, getRight() - (getThumbOffset() * 2), cy + 1.5f * SdkCore.defaultFontSize, grayPaint);
		}
		else{
			canvas.drawRect(getLeft() + barProgress, cy - 3 * SdkCore.defaultFontSize, getRight() - (getThumbOffset() * 2), cy + 1.5f * SdkCore.defaultFontSize, errorPaint);
		}

		// Draw intermediate checkpoints
		for(int i = 0; i < field.options.size(); i++){
			float cx = thumbOffset + (int)((double)(stepSize * i) / (double)getMax() * barLength);
			if(getProgress() == stepSize * i && hasValue){
				// Draw a checkpoint we are currently on
				canvas.drawCircle(cx, cy, bigRadius, strokePaint);
				canvas.drawCircle(cx, cy, smallRadius, fillPaint);
			}
			else if(getProgress() >= stepSize * i && hasValue){
				// Draw a filled out checkpoint
				canvas.drawCircle(cx, cy, bigRadius, fillPaint);
			}
			else{
				// Draw an unselected checkpoint
				canvas.drawCircle(cx, cy, smallRadius, grayPaint);
			}
			if(errorStatus){
				canvas.drawCircle(cx, cy, bigRadius, errorPaint);
			}
		}

		// The thumb is drawn as a ring, a white disc and a small coloured dot, only once the field
		// is answered.
		if(hasValue){
			// Draw the thumb
			canvas.drawCircle(thumbCX, cy, mediumRadius, strokePaint);
			canvas.drawCircle(thumbCX, cy, mediumRadius, whitePaint);
			canvas.drawCircle(thumbCX, cy, smallRadius, fillPaint);
		}
	}

	/*
	 * Listeners
	 */

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser){
		// Forwards progress changes from both users and animations without the fromUser flag.
		if(progressListener != null){
			progressListener.onProgressChanged(seekBar, i);
		}
	}

	/**
	 * Touching the bar makes the field answered and clears any error state.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar){
		if(!hasValue){
			hasValue = true;
		}
		errorStatus = false;
	}

	/**
	 * Releasing the bar snaps it to the nearest step and animates there.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar){
		snapAndAnimate(getProgress());
	}

	/**
	 * The stock action runs first and its result is returned. A forward scroll on an unanswered
	 * field moves to step 0, otherwise one step forward, and a backward scroll moves one step
	 * back; each target is then re-snapped.
	 */
	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments){
		boolean result = super.performAccessibilityAction(action, arguments);

		// Intercept increase and decrease actions and implement custom behavior
		if(action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD){
			if(!isAnswered()){
				snapAndAnimate(0);
			}
			else{
				snapAndAnimate(getProgress() + stepSize);
			}
		}

		else if(action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD){
			snapAndAnimate(getProgress() - stepSize);
		}

		return result;
	}

	/**
	 * Only selected and accessibility-focused events are replaced by a spoken summary; every other
	 * event type passes through unchanged.
	 */
	@Override
	public void sendAccessibilityEvent(int eventType){
		// Reject inappropriate event types
		if(eventType != AccessibilityEvent.TYPE_VIEW_SELECTED && eventType != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED){
			super.sendAccessibilityEvent(eventType);
			return;
		}

		// Otherwise announce event
		StringBuilder text = new StringBuilder();
		text.append(FieldUtilsKt.getAccessibilityLabelOrTitle(field));
		text.append("\n");
		text.append(SdkCore.config.localize("Seekbar."));
		text.append(" ");
		if(isAnswered()){
			text.append(SdkCore.config.localize("Value"));
			text.append(":");
			text.append(getFieldValue().toString().replaceAll("_", " "));
			text.append(". ");
			// The option number is progress/stepSize + 1 out of 100/stepSize + 1: with stepSize 33
			// at progress 66, this reads option 3 of 4.
			text.append(SdkCore.config.localize("Option %s of %s.", getProgress() / stepSize + 1, Math.round(100 / stepSize) + 1));
			text.append(" ");
			text.append(SdkCore.config.localize("Use volume keys to change selection."));
		}
		else{
			text.append(SdkCore.config.localize("No selection."));
			text.append(" ");
			text.append(SdkCore.config.localize("Press volume up to make a selection."));
		}
		announceForAccessibility(text);
	}

	/**
	 * Values are snapped to the nearest step and animated, and the field becomes answered.
	 */
	public void setValue(int value){
		snapAndAnimate(value);
	}

	public void setErrorStatus(boolean status){
		this.errorStatus = status;
	}

	public void setOnSeekBarProgressChangeListener(OnSeekBarProgressChangeListener listener){
		this.progressListener = listener;
	}

}
