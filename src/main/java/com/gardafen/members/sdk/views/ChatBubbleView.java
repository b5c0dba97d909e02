/*
 * Draws a chat message bubble as a custom-painted rounded path behind a text label, with a sender
 * icon, a timestamp and an optional thumbnail image placed as FrameLayout children. The
 * constructor builds the children in a fixed order, and onMeasure computes the bubble frame once
 * the view's size is known. Outside a ChatScreen or MessageRoomScreen the bubble snaps straight to
 * its final frame; inside one, a collapsed bubble is drawn until animateIn grows it and fades in
 * the content. In placeholder mode an endless loop animator bounces three dots inside the bubble
 * until animateIn clears the mode. Colors and text come from the Field, falling back to screen
 * data of the chat context.
 */
package com.gardafen.members.sdk.views;

import ai.DimenIds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.message.ChatParticipant;

import app.image.ImageLoadListener;

import app.screens.ChatScreen;
import app.screens.MessageRoomScreen;
import app.screens.VideoVisitListener;

import app.screens2.ScreenStackController;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import app.form2.FieldRenderer;

import app.ui.ColorUtils2;
import app.ui.FieldView;
import app.ui.FontStyles;
import app.ui.SdkUtils;

import app.accessibility2.MessageAccessibilityDelegate;

public class ChatBubbleView extends FrameLayout implements FieldView {
	public static String CHAT_BUBBLE_TYPE = "chatBubble";

	/**
	 * internal references
	 */
	private MainActivity activity;
	/**
	 * Built last in the constructor from the field text and participant name; updateTimestamp also
	 * pushes the sent time into it.
	 */
	protected MessageAccessibilityDelegate accessibilityDelegate;

	/**
	 * field data and owning screen
	 */
	private Field field;
	/**
	 * When true, onDraw paints the bouncing dots and onMeasure uses the placeholder frame;
	 * setPlaceholder sets it and cancelAnimation (run by animateIn) clears it.
	 */
	private boolean placeholder;
	/**
	 * Supplies the screen whose data gives fallback colors, receives thumbnail actions, and its
	 * concrete type decides whether the bubble animates in place.
	 */
	private VideoVisitListener chatContext;

	/**
	 * calculated sizes
	 */

	// bounds
	private int viewWidth;
	/**
	 * Last measured size; onMeasure returns early while it is unchanged, so frames are only
	 * recomputed on a real size change.
	 */
	private int viewHeight;
	/**
	 * Gives the placeholder frame in onMeasure and resolveFrames like placeholder does, but onDraw
	 * only draws dots for placeholder.
	 */
	public boolean forcePlaceholder;

	// start and end frames of the bubble animation
	private float initLeft, initRight, initTop, bubbleLeft, bubbleRight, bubbleBottom;

	// animating frames, updated from target frames
	private float frameLeft, frameRight, frameBottom, frameTop;

	// mostly static sizes
	private int sideMargin,
		bubbleWidth,
		marginLabel,
		bubbleHeight,
		iconMargin,
		iconSize,
		marginH,
		cornerRadius;

	/**
	 * calculated colors
	 */
	private int bubbleColor,
		textColor;
	/**
	 * Stays null until setField parses field.color; once set, the animation blends the paint from
	 * bubbleColor toward it and showFinalFrame applies it outright.
	 */
	private Integer fieldColor;

	/**
	 * Only used as the stroke width when the field has the outline option.
	 */
	private float strokeWidth;

	/**
	 * animation properties
	 */
	private AnticipateOvershootInterpolator overshootInterpolator = new AnticipateOvershootInterpolator();

	// placeholder properties
	private boolean animationDone;
	/**
	 * Fraction 0..1 of the current dot loop cycle, written by onLoopUpdate and read by drawDots.
	 */
	private float loopFraction;
	/**
	 * Stays true after cancelAnimation, so startLoopAnimation never builds a second loop for this
	 * view.
	 */
	private boolean loopStarted;
	/**
	 * Dot geometry scales with SdkCore.defaultFontSize like every other size here.
	 */
	private float dotRadius = 3.75f * SdkCore.defaultFontSize;
	private float dotSpacing = 11f * SdkCore.defaultFontSize;
	private float dotBounce = 4f * SdkCore.defaultFontSize;
	private ValueAnimator loopAnimator;

	/**
	 * paint and path
	 */
	private Path bubblePath = new Path();
	private Paint bubblePaint = new Paint();
	private Paint placeholderPaint = new Paint();

	/**
	 * to add view in the Activity
	 *
	 * @param activity activity
	 * @param parentLayout layout
	 * @param field field
	 * @param index Int
	 */
	public static boolean attach(MainActivity activity, ViewGroup parentLayout, Field field, int index,
								 VideoVisitListener chatContext) {
		// Always returns true; the view registers itself as field.view in its constructor.
		ChatBubbleView inputView = new ChatBubbleView(activity, field, chatContext);
		FieldRenderer.addViewAt(inputView, parentLayout, index);
		// handle margins in constraint layout
		if (parentLayout instanceof ConstraintLayout) {
			// Margins for a ConstraintLayout parent are applied through FieldRenderer, in addition
			// to the LinearLayout params the view sets on itself.
			FieldRenderer.applyFieldMargins(activity, field);
		}
		return true;
	}

	/**
	 * These static size helpers all scale a base value by SdkCore.defaultFontSize and round, e.g.
	 * a font scale of 2 gives a corner radius of 36 and an icon size of 70.
	 */
	public static int getCornerRadius() {
		return Math.round(SdkCore.defaultFontSize * 18f);
	}

	public static int getIconMargin() {
		return Math.round(SdkCore.defaultFontSize * 15f);
	}

	public static int getIconSize() {
		return Math.round(SdkCore.defaultFontSize * 35f);
	}

	public static int getMarginH() {
		return Math.round(SdkCore.defaultFontSize * 20f);
	}

	public static int getMarginLabel() {
		return Math.round(SdkCore.defaultFontSize * 18f);
	}

	public static int getSideMargin() {
		return Math.round(SdkCore.defaultFontSize * 50f);
	}

	/**
	 * constructor
	 */
	public ChatBubbleView(MainActivity activity, Field field, VideoVisitListener chatContext) {
		super(activity);

		// A FrameLayout skips onDraw by default; without this the bubble path and dots would never
		// be painted.
		setWillNotDraw(false);

		this.activity = activity;
		this.field = field;
		this.chatContext = chatContext;

		initViews();

		// Must run before getBubbleColor, which picks its fallback screen key by alignment.
		resolveAlignment();

		bubbleColor = getBubbleColor();
		strokeWidth = Math.round(SdkCore.defaultFontSize * 1.5f);
		// The margins must be set before addLabel, because bindText lays out the label with them.
		sideMargin = getSideMargin();
		bubbleWidth = Math.round(SdkCore.defaultFontSize * 80f);
		marginLabel = getMarginLabel();
		marginH = getMarginH();

		bubblePaint.setAntiAlias(true);
		bubblePaint.setColor(bubbleColor);

		// outlined bubbles are stroked instead of filled
		if (field.params.contains("TDFieldOptionOutline")) {
			bubblePaint.setStyle(Paint.Style.STROKE);
			bubblePaint.setStrokeCap(Paint.Cap.ROUND);
			bubblePaint.setStrokeJoin(Paint.Join.ROUND);
			bubblePaint.setStrokeWidth(strokeWidth);
		}

		placeholderPaint.setAntiAlias(true);
		placeholderPaint.setColor(Color.RED);


		/**
		 * sizes
		 */
		bubbleHeight = Math.round(SdkCore.defaultFontSize * 40f);
		cornerRadius = getCornerRadius();


		// Order matters: addIcon sets iconSize and iconMargin used by the label layout, addLabel
		// creates labelParams that addThumbnail copies, and the label's text color becomes the
		// timestamp's fallback color. Because addTimestamp runs after addLabel, the first label
		// layout reserves a fixed bottom margin instead of measuring the timestamp.
		addIcon();
		addLabel();
		addTimestamp();
		addThumbnail();

		// rootParams must exist before applyPadding, which returns early when it is null.
		rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		applyPadding();

		this.field.view = this;

		setupAccessibility();
	}

	private void addThumbnail() {
		// A thumbnail is added only when the field data holds a String under this key; the path is
		// appended to ApiClient.baseUrl.
		Object thumbnailPath = SdkUtils.getFieldDataValue(field, "attachment_thumbnail");
		if (thumbnailPath instanceof String) {
			Field thumbnailField = new Field();
			thumbnailField.type = "webImage";
			thumbnailField.text = "{100,100}";
			thumbnailField.params.add("TDFieldOptionIsPublicUrl");
			thumbnailField.padding = new Padding("{0,10,10,10}");
			thumbnailField.image = ApiClient.baseUrl + thumbnailPath;
			thumbnailField.action = field.action;
			// Tapping the thumbnail reports the original field's action with the synthetic
			// thumbnail field, not with the bubble's own field.
			thumbnailField.clickActionListener = it -> onThumbnailClicked(thumbnailField, it);
			thumbnailView = new WebImageView(activity, thumbnailField);

			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(labelParams);
			// The tripled top margin is matched in getBubbleFrameBottom, which adds thumbnail
			// height plus three label top margins to the bubble height.
			imageParams.topMargin *= 3;
			imageParams.height = thumbnailView.getLayoutParams().height;
			imageParams.width = thumbnailView.getLayoutParams().width;
			thumbnailView.setLayoutParams(imageParams);
			addView(thumbnailView);
		}
	}

	private void onThumbnailClicked(Field thumbnail, Field origin) {
		chatContext.onAction(field.action, thumbnail);
	}

	private void onBubbleAnimated(ValueAnimator animation) {
		// Passes the animated value (0..100) as the progress and the animated fraction (0..1) as
		// the color blend amount.
		applyAnimationProgress((float) animation.getAnimatedValue(), animation.getAnimatedFraction());
	}

	private void finishAnimation(Runnable listener) {
		// Once set, any later size change in onMeasure snaps to the final frame instead of
		// restarting the animation.
		animationDone = true;
		if (listener != null) {
			listener.run();
		}
	}

	private void startLoopAnimation() {
		if (loopStarted) {
			return;
		}

		loopStarted = true;

		// A 1250 ms linear 0..100 loop restarting forever; only its fraction is used, to phase the
		// dot bounce.
		loopAnimator = ValueAnimator.ofFloat(0f, 100f);
		loopAnimator.setDuration(1250);
		loopAnimator.setRepeatMode(ValueAnimator.RESTART);
		loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
		loopAnimator.setInterpolator(new LinearInterpolator());
		loopAnimator.addUpdateListener(this::onLoopUpdate);
		loopAnimator.start();
	}

	private void cancelAnimation() {
		// Clearing placeholder stops dots being drawn and keeps onAttachedToWindow from restarting
		// the loop.
		placeholder = false;

		if (loopAnimator != null && loopAnimator.isRunning()) {
			loopAnimator.cancel();
		}
	}

	private void onLoopUpdate(ValueAnimator it) {
		loopFraction = it.getAnimatedFraction();
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the dot loop after reattachment only while still in placeholder mode.
		if (loopAnimator != null && placeholder && !loopAnimator.isRunning()) {
			loopAnimator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the endless loop so it does not keep invalidating a detached view.
		if (loopAnimator != null && loopAnimator.isRunning()) {
			loopAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	public String getFieldTitle() {
		return field.title;
	}

	private float getBubbleFrameLeft() {
		// Right-aligned bubbles are anchored to the right and widened to fit the label: e.g.
		// viewWidth 1000, bubbleWidth 160, label 300 wide with right margin 76 and marginLabel 36
		// gives left = 1000 − max(160, 412) = 588. Left and center bubbles start just after the
		// icon column.
		if (alignment == BubbleAlignment.ChatBubbleRight) {
			return viewWidth - Math.max(bubbleWidth, labelView.getMeasuredWidth() + labelParams.rightMargin + marginLabel
			);
		} else {
			return iconMargin + iconSize + iconMargin;
		}
	}

	private float getBubbleFrameRight() {
		// Left bubbles end at the wider of the minimum bubble past the icon column and the label's
		// right extent; right and center bubbles run to marginH from the view's right edge.
		if (alignment == BubbleAlignment.ChatBubbleLeft) {
			int max = Math.max(
				iconMargin + iconSize + iconMargin + bubbleWidth,
				labelView.getMeasuredWidth() + labelParams.leftMargin + marginLabel
			);
			// a thumbnail may be wider than the text
			return thumbnailView != null
				? Math.max(max, thumbnailView.getMeasuredWidth() + labelParams.leftMargin + marginLabel)
				: max;
		} else {
			return viewWidth - marginH;
		}
	}

	public void setPlaceholder(String colorString) {
		// Only sets the mode and dot color; the dot loop starts at the next size change in
		// onMeasure.
		placeholder = true;
		placeholderPaint.setColor(ColorUtils2.parseColor(activity, colorString));
	}

	public void animateIn(Runnable listener) {
		// Leaves placeholder mode first, so the dots vanish as the real bubble grows.
		cancelAnimation();

		if (MainActivity.animationsEnabled) {
			resolveFrames();
			// Grows the bubble over 400 ms; the end listener marks the animation done and runs the
			// caller's listener once.
			ValueAnimator bubbleAnimator = ValueAnimator.ofFloat(0f, 100f);
			bubbleAnimator.setDuration(400);
			bubbleAnimator.setInterpolator(new DecelerateInterpolator());
			bubbleAnimator.addUpdateListener(this::onBubbleAnimated);
			bubbleAnimator.start();

			bubbleAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					finishAnimation(listener);
				}
			});
		} else {
			// animations disabled: show the final frame once the label is laid out
			labelView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Layouts where the label is not yet measured would give a wrong frame, so
					// they are skipped; the listener removes itself after the first usable one.
					if (labelView.getMeasuredWidth() == 0) {
						return;
					}
					resolveFrames();
					showFinalFrame();

					finishAnimation(listener);

					labelView.removeOnLayoutChangeListener(this);
				}
			});
		}
	}

	/**
	 * determine alignment based on field params
	 */
	private void resolveAlignment() {
		// Right takes precedence when both the right and center options are present; with neither,
		// the bubble is left-aligned.
		if (field.params.contains("TDFieldOptionRight")) {
			alignment = BubbleAlignment.ChatBubbleRight;
		} else {
			if (field.params.contains("TDFieldOptionCenter")) {
				alignment = BubbleAlignment.ChatBubbleCenter;
			} else {
				alignment = BubbleAlignment.ChatBubbleLeft;
			}
		}
	}

	private void setIconAlpha(float alpha) {
		if (iconView == null) {
			return;
		}

		// An iconResId of 0 means no image could be resolved, so the empty icon view is removed
		// instead of faded, once the running layout pass is over (a label layout listener calls
		// this mid-layout); setIconAlpha then returns early on later calls.
		if (iconResId != 0) {
			iconView.setAlpha(alpha);
		} else {
			View icon = iconView;
			post(() -> removeView(icon));
			iconView = null;
		}
	}

	/**
	 * A local parameter shadows the field here; both overloads treat the image path the same way.
	 */
	private void setIconResource(Field field) {
		setIconResource(field.image);
	}

	private void setTimestampLabelPosition(float left) {
		// Left-aligned timestamps line up with the bubble's left edge plus a margin; other
		// alignments keep a fixed offset from the right edge.
		if (alignment == BubbleAlignment.ChatBubbleLeft) {
			timestampParams.leftMargin = Math.round(left) + getTimestampLabelMargin();
		} else {
			timestampParams.rightMargin = getTimestampLabelMargin() + marginH;
		}
		timestampView.requestLayout();
	}

	// interpolates the bubble from its initial frame to its final frame
	private void applyAnimationProgress(float pFraction, float from) {
		// The left and right edges move from the collapsed frame to the final one, and the bottom
		// edge grows from the collapsed height while the top stays fixed.
		frameLeft = ScreenStackController.lerp(initLeft, bubbleLeft, pFraction);
		frameRight = ScreenStackController.lerp(initRight, bubbleRight, pFraction);
		frameBottom = ScreenStackController.lerp(initTop, bubbleBottom, pFraction);

		setBubblePath(from * 100f);

		// animate content separately
		if (pFraction < 80) {
			labelView.setAlpha(0);
			timestampView.setAlpha(0);

			setIconAlpha(0);
		} else {
			float percent = (pFraction - 80) * 5 / 100;

			labelView.setAlpha(percent);
			timestampView.setAlpha(percent);

			setIconAlpha(percent);
		}

		if (fieldColor != null) {
			// Clamping keeps the blend amount at 1 or below.
			from = (from > 1) ? 1 : from;
			bubblePaint.setColor(ColorUtils2.blend(bubbleColor, fieldColor, from));
		}

		invalidate();
	}

	private void setBubblePath(float from) {
		bubblePath.reset();
		// start on the top edge, before the top right corner
		bubblePath.moveTo(frameRight - cornerRadius, frameTop);

		// Bezier control points set a radius/1.75 in from each corner's end points shape a rounded
		// corner out of a cubic curve.
		float cornerRadiusC = cornerRadius / 1.75f;

		// top right
		bubblePath.cubicTo(frameRight - cornerRadius + cornerRadiusC, frameTop,
			frameRight, frameTop + cornerRadius - cornerRadiusC,
			frameRight, frameTop + cornerRadius);

		// right side, bottom right corner rounded only for left alignment
		if (alignment == BubbleAlignment.ChatBubbleLeft) {
			bubblePath.lineTo(frameRight, frameBottom - cornerRadius);
			// bottom right
			bubblePath.cubicTo(frameRight, frameBottom - cornerRadius + cornerRadiusC,
				frameRight - cornerRadius + cornerRadiusC, frameBottom,
				frameRight - cornerRadius, frameBottom);
		} else {
			bubblePath.lineTo(frameRight, frameBottom);
		}

		if (alignment == BubbleAlignment.ChatBubbleRight) {
			bubblePath.lineTo(frameLeft + cornerRadius, frameBottom);
		} else if (alignment == BubbleAlignment.ChatBubbleCenter) {
			bubblePath.lineTo(frameLeft, frameBottom);
		} else if (alignment == BubbleAlignment.ChatBubbleLeft) {
			bubblePath.lineTo(frameLeft, frameBottom);
		}

		if (alignment == BubbleAlignment.ChatBubbleRight) {
			// bottom left
			bubblePath.cubicTo(frameLeft + cornerRadius - cornerRadiusC, frameBottom,
				frameLeft, frameBottom - cornerRadius + cornerRadiusC,
				frameLeft, frameBottom - cornerRadius);
		}

		bubblePath.lineTo(frameLeft, frameTop + cornerRadius);
		// top left
		bubblePath.cubicTo(frameLeft, frameTop + cornerRadius - cornerRadiusC,
			frameLeft + cornerRadius - cornerRadiusC, frameTop,
			frameLeft + cornerRadius, frameTop);
		bubblePath.close();
	}

	public void updateTimestamp() {
		// Formats the current local time with the pattern and lowercases it, so 15:07 becomes
		// "3:07pm", and gives the same string to the accessibility delegate.
		String timeString = new DateTime().toString(DateTimeFormat.forPattern(getTimestampPattern())).toLowerCase();
		timestampView.setText(timeString);
		accessibilityDelegate.setSentAt(timeString);
	}

	private void showFinalFrame() {
		// frameTop is not touched; onMeasure keeps it at 0.
		frameLeft = bubbleLeft;
		frameRight = bubbleRight;
		frameBottom = bubbleBottom;
		setBubblePath(100f);

		labelView.setAlpha(1);
		timestampView.setAlpha(1);

		setIconAlpha(1);

		if (fieldColor != null) {
			bubblePaint.setColor(fieldColor);
		}

		invalidate();
	}

	// ============================================================
	// FieldView
	@Override
	public void reset() {
	}

	public void setField(Field field) {
		this.field = field;
		// Setting fieldColor here makes later animation frames blend toward this color;
		// bubbleColor itself is kept from construction.
		fieldColor = ColorUtils2.parseColor(activity, field.color);

		// Alignment is resolved again before bindText, since the label layout and text color both
		// depend on it.
		resolveAlignment();

		bindText();

		updateTimestampText();

		setIconResource(field);
	}

	@Override
	public Field getField() {
		return field;
	}

	@Override
	public Object getFieldValue() {
		return null;
	}

	/* ============================================================ */
	/* view setup functions                                         */
	/* ============================================================ */
	@Override
	public void setFieldValue(Object value) {

	}

	@Override
	public int getBottomMargin() {
		return getResources().getDimensionPixelSize(DimenIds.chat_bubble_bottom_margin);
	}

	private void addIcon() {
		iconView = new WebImageView(activity, field);
		// Starts invisible; the animation or showFinalFrame reveals it through setIconAlpha.
		iconView.setAlpha(0);
		iconSize = getIconSize();
		iconMargin = getIconMargin();
		iconView.setSize(iconSize, iconSize);
		iconView.setCircleShape(true);

		setIconResource(field);

		// add to parent
		iconParams = new FrameLayout.LayoutParams(iconSize, iconSize);
		iconParams.gravity = Gravity.BOTTOM;
		iconParams.leftMargin = iconMargin;
		// The icon sits at the bottom edge, in a column of iconMargin + iconSize + iconMargin that
		// the label and bubble keep clear on left alignment.
		iconParams.bottomMargin = Math.round(SdkCore.defaultFontSize * 27.5f);
		iconView.setLayoutParams(iconParams);
		addView(iconView);
	}

	private void addLabel() {
		labelView = new TextView(activity);
		TDFont.setFont(labelView, FontStyles.regularFont());
		labelView.setAlpha(0);

		// add to parent
		labelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		bindText();

		addView(labelView);
	}

	private void bindText() {
		textColor = getTextColor();
		labelView.setTextColor(textColor);

		// Text source priority: links set up through SdkUtils, then field.text, then field.title
		// when the text is empty.
		if (field.links.size() > 0) {
			SdkUtils.setupLinks(field, labelView, textColor, chatContext, activity);
		} else if (!field.text.isEmpty()) {
			labelView.setText(field.text);
		} else {
			labelView.setText(field.title);
		}

		updateLabelLayout();
	}

	private void addTimestamp() {
		timestampView = new TextView(activity);
		timestampView.setAlpha(0);
		TDFont.setFont(timestampView, FontStyles.titleFont());

		timestampParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		updateTimestampLayout();
		updateTimestampText();

		addView(timestampView);
	}

	public boolean isPlaceholder() {
		return placeholder;
	}

	private void applyPadding() {
		if (field == null || rootParams == null) {
			return;
		}

		int topMargin = field.topMargin;
		rootParams.setMargins(
			Math.round(field.padding.left * SdkCore.defaultFontSize),
			Math.round(field.padding.top * SdkCore.defaultFontSize) + topMargin,
			Math.round(field.padding.right * SdkCore.defaultFontSize),
			Math.round(field.padding.bottom * SdkCore.defaultFontSize)
		);

		setLayoutParams(rootParams);
	}

	// positions the label inside the bubble according to the alignment
	private void updateLabelLayout() {
		// Keeps the label this far from the side opposite its alignment, so the bubble never spans
		// the full width.
		int fromSide = sideMargin + Math.round(SdkCore.defaultFontSize * 10);
		int bottomMargin = 0;

		if (timestampView != null && timestampParams != null) {
			timestampView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Reserves space under the label for the timestamp: its top and bottom margins plus
			// its measured height plus 4 scaled units.
			bottomMargin = timestampParams.topMargin + timestampView.getMeasuredHeight() + timestampParams.bottomMargin + Math.round(SdkCore.defaultFontSize * 4);
		} else {
			bottomMargin = Math.round(SdkCore.defaultFontSize * 30);
		}

		// default
		labelParams.leftMargin = marginLabel;
		labelParams.rightMargin = marginLabel;
		labelParams.topMargin = marginLabel;
		labelParams.bottomMargin = bottomMargin;

		// alignment right
		if (alignment == BubbleAlignment.ChatBubbleRight) {
			labelParams.leftMargin = fromSide;
			labelParams.rightMargin = marginH + marginLabel;
			// alignment center
		} else if (alignment == BubbleAlignment.ChatBubbleCenter) {
			// do nothing
			// alignment left
		} else if (alignment == BubbleAlignment.ChatBubbleLeft) {
			labelParams.rightMargin = fromSide;
			// Left-aligned labels begin past the icon column plus the inner margin.
			labelParams.leftMargin = marginLabel + iconMargin + iconSize + iconMargin;
		}

		if (alignment == BubbleAlignment.ChatBubbleRight) {
			labelParams.gravity = Gravity.END;
		} else if (alignment == BubbleAlignment.ChatBubbleCenter) {
			labelParams.gravity = Gravity.CENTER_HORIZONTAL;
		} else if (alignment == BubbleAlignment.ChatBubbleLeft) {
			labelParams.gravity = Gravity.START;
		}

		labelView.setLayoutParams(labelParams);
	}

	private void updateTimestampLayout() {
		timestampParams.topMargin = getTimestampLabelMarginTop();
		timestampParams.bottomMargin = getTimestampLabelMarginBottom();

		if (alignment == BubbleAlignment.ChatBubbleRight) {
			// The timestamp is pinned to the bottom, at the end for right bubbles and the start
			// otherwise; setTimestampLabelPosition later adjusts the margin from the final bubble
			// frame.
			timestampParams.gravity = Gravity.BOTTOM | Gravity.END;
			timestampParams.rightMargin = marginLabel;
		} else {
			timestampParams.gravity = Gravity.BOTTOM | Gravity.START;
			timestampParams.leftMargin = marginLabel;
		}

		timestampView.setLayoutParams(timestampParams);
	}

	private void setupAccessibility() {
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);

		String participantName = "";

		// The participant name stays empty when the data has no participant entry or it is null.
		if (field.data.containsKey("participant")) {
			ChatParticipant participant = (ChatParticipant) field.data.get("participant");

			if (participant != null) {
				participantName = participant.getFormattedName();
			}
		}

		accessibilityDelegate = new MessageAccessibilityDelegate(this, field.text, participantName, null);
		ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);
	}

	private void updateTimestampText() {
		Object tsValue = SdkUtils.getFieldDataValue(field, getTimestampKey());
		// Only a String value replaces the text; the color is reapplied either way.
		if (tsValue instanceof String) {
			timestampView.setText((String) tsValue);
		}
		timestampView.setTextColor(getTimestampTextColor());
	}

	protected String getTimestampColorKey() {
		return "timestamp_label_color";
	}

	protected String getTimestampKey() {
		return "bubble_timestamp";
	}

	protected int getTimestampLabelMargin() {
		return marginLabel;
	}

	protected int getTimestampLabelMarginTop() {
		return Math.round(8 * SdkCore.defaultFontSize);
	}

	protected int getTimestampLabelMarginBottom() {
		return Math.round(8 * SdkCore.defaultFontSize);
	}

	protected int getTimestampTextColor() {
		Object obj = SdkUtils.getFieldDataValue(field, getTimestampColorKey());

		// Falls back to the label color, so bindText must have set textColor before this runs.
		if (obj instanceof String && !TextUtils.isEmpty((String) obj)) {
			return ColorUtils2.parseColor(activity, (String) obj);
		}

		return textColor;
	}

	protected String getTimestampPattern() {
		return "h:mma";
	}

	/* helpers */
	protected int getBubbleColor() {
		// Fallback order: field.color, then the screen's remote-user key for left bubbles or the
		// user key for right and center bubbles; if neither is a String, the original value is
		// parsed.
		String colorKey = field.color;

		if (colorKey == null || colorKey.isEmpty()) {
			if (alignment == BubbleAlignment.ChatBubbleLeft) {
				Object tmp = SdkUtils.getScreenDataValue(chatContext.getScreen(), "remote_user_bubble_color");
				colorKey = (tmp instanceof String) ? (String) tmp : colorKey;
			} else {
				Object tmp = SdkUtils.getScreenDataValue(chatContext.getScreen(), "user_bubble_color");
				colorKey = (tmp instanceof String) ? (String) tmp : colorKey;
			}
		}

		return ColorUtils2.parseColor(activity, colorKey);
	}

	protected float getBubbleFrameBottom() {
		// Bubble height is the label's measured height plus its top and bottom margins; the bottom
		// margin already holds the timestamp space.
		float bottom = labelParams.topMargin + labelView.getMeasuredHeight() + labelParams.bottomMargin;

		if (thumbnailView != null) {
			bottom += (thumbnailView.getMeasuredHeight() + labelParams.topMargin * 3);
		}

		return bottom;
	}

	protected int getTextColor() {
		Object tmp;
		String colorKey = field.textColor;

		// Uses the same fallback order as getBubbleColor, with the label color keys.
		if (colorKey == null || colorKey.isEmpty()) {
			if (alignment == BubbleAlignment.ChatBubbleLeft) {
				tmp = SdkUtils.getScreenDataValue(chatContext.getScreen(), "remote_user_label_color");
				colorKey = (tmp instanceof String) ? (String) tmp : colorKey;
			} else {
				tmp = SdkUtils.getScreenDataValue(chatContext.getScreen(), "user_label_color");
				colorKey = (tmp instanceof String) ? (String) tmp : colorKey;
			}
		}


		return ColorUtils2.parseColor(activity, colorKey);
	}

	@Override
	public void refresh() {
		// Returns early if called before the children and their params exist.
		if (labelView == null || timestampView == null || labelParams == null || timestampParams == null) {
			return;
		}
		TDFont.setFont(labelView, FontStyles.regularFont());
		TDFont.setFont(timestampView, FontStyles.titleFont());
		updateTimestampLayout();
		updateLabelLayout();
		// After the new fonts lay out, the bubble snaps to its final frame whatever animation
		// state it was in; the listener removes itself after one call.
		labelView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				resolveFrames();
				showFinalFrame();
				labelView.removeOnLayoutChangeListener(this);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawPath(bubblePath, bubblePaint);

		// The dots are painted over the bubble path.
		if (placeholder) {
			drawDots(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (viewWidth == getMeasuredWidth() && viewHeight == getMeasuredHeight()) {
			return;
		}

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();

		// Once the entry animation has finished, size changes only recompute and show the final
		// frame.
		if (animationDone) {
			resolveFrames();
			showFinalFrame();
			return;
		}

		frameTop = 0;

		// A placeholder starts at its own frame and begins the dot loop; otherwise the frame
		// starts collapsed around the final bubble's center.
		if (placeholder || forcePlaceholder) {
			frameLeft = getPlaceholderBubbleFrameLeft();
			frameRight = getPlaceholderBubbleFrameRight();

			startLoopAnimation();
		} else {
			// initial frame calculation
			frameLeft = getInitFrame().first;
			frameRight = getInitFrame().second;

			// instant load animation if not in chat screen
			if (!hasInlineContext()) {
				resolveFrames();
				showFinalFrame();
			}
		}

		// In a chat screen the collapsed bubble is drawn at its minimum height until animateIn
		// grows it.
		if (hasInlineContext()) {
			frameBottom = bubbleHeight;
			setBubblePath(0f);
		}
	}

	private void resolveFrames() {
		bubbleLeft = getBubbleFrameLeft();
		bubbleRight = getBubbleFrameRight();

		if (!placeholder && !forcePlaceholder) {
			initLeft = getInitFrame().first;
			initRight = getInitFrame().second;
		} else {
			initLeft = getPlaceholderBubbleFrameLeft();
			initRight = getPlaceholderBubbleFrameRight();
		}
		// Animation starts from the collapsed bubble height and ends at the height the measured
		// label and thumbnail need.
		initTop = bubbleHeight;
		bubbleBottom = getBubbleFrameBottom();
		// The timestamp follows the final left edge, so it must be recomputed with the frames.
		setTimestampLabelPosition(bubbleLeft);
	}

	// collapsed frame centered on the final bubble
	private Pair<Float, Float> getInitFrame() {
		float bubbleLeft = getBubbleFrameLeft();
		float bubbleRight = getBubbleFrameRight();
		// Centers a bubbleWidth-wide frame on the final bubble: e.g. final 100..500 with
		// bubbleWidth 160 gives 220..380.
		float bubbleCenter = bubbleLeft + (bubbleRight - bubbleLeft) / 2;
		float bubbleHalfWidth = bubbleWidth / 2.f;
		float initLeft = bubbleCenter - bubbleHalfWidth;
		float initRight = bubbleCenter + bubbleHalfWidth;
		return new Pair<>(initLeft, initRight);
	}

	private float getPlaceholderBubbleFrameRight() {
		// Left placeholders are bubbleWidth wide; other alignments reach to marginH from the right
		// edge.
		if (alignment == BubbleAlignment.ChatBubbleLeft) {
			return getPlaceholderBubbleFrameLeft() + bubbleWidth;
		} else {
			return viewWidth - marginH;
		}
	}

	private float getPlaceholderBubbleFrameLeft() {
		return getBubbleFrameLeft();
	}

	private void drawDots(Canvas canvas) {
		float centerX = frameLeft + (frameRight - frameLeft) / 2;
		float lastY = frameTop + (frameBottom - frameTop) / 2;

		float fraction = loopFraction;
		// The second and third dots lag by 0.1 and 0.2 of the cycle, wrapped into 0..1: at 0.95
		// the phases are 0.95, 0.05 and 0.15.
		float fraction2 = fraction + .1f;
		fraction2 = fraction2 > 1f ? (fraction2 - 1) : fraction2;
		float fraction3 = fraction + .2f;
		fraction3 = fraction3 > 1f ? (fraction3 - 1) : fraction3;

		// Each dot is lifted from the vertical midpoint by the interpolated phase times dotBounce;
		// the anticipate-overshoot curve briefly dips below and rises past the full bounce.
		float offset1 = lastY - overshootInterpolator.getInterpolation(fraction) * dotBounce;
		float offset2 = lastY - overshootInterpolator.getInterpolation(fraction2) * dotBounce;
		float offset3 = lastY - overshootInterpolator.getInterpolation(fraction3) * dotBounce;

		canvas.drawCircle(centerX - dotSpacing, offset1, dotRadius, placeholderPaint);
		canvas.drawCircle(centerX, offset2, dotRadius, placeholderPaint);
		canvas.drawCircle(centerX + dotSpacing, offset3, dotRadius, placeholderPaint);
	}

	private boolean hasInlineContext() {
		// Only these two screen types animate the bubble in place; any other context snaps to the
		// final frame in onMeasure.
		return chatContext instanceof ChatScreen || chatContext instanceof MessageRoomScreen;
	}

	public void loadIconUrl(String urlString, ImageLoadListener listener) {
		loadIconUrlOptions(urlString, listener, true);
	}

	public void loadIconUrlOptions(String urlString, ImageLoadListener listener, boolean isCached) {
		iconView.loadImageWithCallback(urlString, listener, isCached);
		// A nonzero id marks the icon as loaded, so setIconAlpha fades it instead of removing it.
		iconResId = 1;
	}

	/**
	 * Called first in the constructor, before alignment, sizes and child views exist.
	 */
	protected void initViews() {

	}

	protected void setIconResource(String imagePath) {
		// Any path containing "http" loads remotely; otherwise a drawable id is looked up, and 0
		// leaves the icon to be removed by setIconAlpha.
		if (imagePath.contains("http")) {
			loadIconUrl(imagePath, null);
		} else {
			iconResId = SdkUtils.getDrawableResId(activity, imagePath);
			if (iconResId != 0) {
				iconView.setImageResourceId(iconResId);
			}
		}
	}

	/**
	 * chat bubble alignment
	 */
	enum BubbleAlignment {
		ChatBubbleRight,
		ChatBubbleLeft,
		ChatBubbleCenter,
		;
	}

	/* properties */
	protected int iconResId;
	private BubbleAlignment alignment;

	protected WebImageView iconView;
	private WebImageView thumbnailView;
	protected TextView labelView;
	protected TextView timestampView;

	// layout params
	protected LinearLayout.LayoutParams rootParams;
	protected FrameLayout.LayoutParams labelParams;
	protected FrameLayout.LayoutParams timestampParams;
	protected FrameLayout.LayoutParams iconParams;
}
