/*
 * FrameLayout holding one center-cropped ImageView that fills the parent's height, and able to
 * copy its own rendering into an outside CanvasTarget. A caller sets drawPending; the next onDraw
 * with a target present, not locked and giving a canvas clears the flag, draws this whole view
 * into that canvas shifted up, then calls onCanvasDrawn.
 */
package com.gardafen.members.sdk.views;

import res.DimenIds;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ScreenBackgroundImageView extends FrameLayout
{
	public boolean drawPending;
	public boolean ready;
	private ImageView image;
	private CanvasTarget target;

	public ScreenBackgroundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setWillNotDraw(false);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(image);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!drawPending)
		{
			return;
		}
		if (target == null || target.isLocked())
		{
			return;
		}

		Canvas tc = target.getCanvas();
		if (tc == null)
		{
			return;
		}

		// Cleared before super.draw, which calls onDraw again; with the flag off that nested call
		// returns at once instead of recursing.
		drawPending = false;

		int offsetY = getResources().getDimensionPixelSize(DimenIds.backgroundOffset);
		// The shift leaves the bottom backgroundOffset pixels at the target's top: height 2000
		// with offset 300 translates up by 1700.
		offsetY = getHeight() - offsetY;
		tc.translate(0, -offsetY);
		ScreenBackgroundImageView.super.draw(tc);

		target.onCanvasDrawn();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		image.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Height is always copied from the parent, which must be a View and already measured.
		this.setMeasuredDimension(this.getMeasuredWidth(), ((View)this.getParent()).getMeasuredHeight());
	}

	public void setColorFilter(int c)
	{
		image.setColorFilter(c);
	}

	public void setImageResource(int res)
	{
		image.setImageResource(res);
	}

	public void setTarget(CanvasTarget target)
	{
		this.target = target;

	}
}
