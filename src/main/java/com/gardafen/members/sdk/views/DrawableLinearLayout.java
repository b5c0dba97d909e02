/*
 * LinearLayout whose onDraw first does the normal drawing, then hands the same canvas to an
 * optional listener, so outside code can paint over the layout's own content.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class DrawableLinearLayout extends LinearLayout
{
	public DrawListener drawListener;

	public DrawableLinearLayout(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (drawListener != null)
		{
			drawListener.draw(canvas);
		}
	}

	public DrawableLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public interface DrawListener
	{
		public void draw(Canvas canvas);
	}
}
