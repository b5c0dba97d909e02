/*
 * Error text view that tags itself with a content description when SdkCore.enabled is on, and on
 * each measure moves down by its own height and reapplies the error font.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.util.AttributeSet;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.TDFont;

import app.ui.FontStyles;

public final class ErrorView extends TDTextView
{
	public ErrorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (SdkCore.enabled)
		{
			setContentDescription("ErrorView");
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setTranslationY(getMeasuredHeight());
		TDFont.setFont(this, FontStyles.errorFont());
	}
}
