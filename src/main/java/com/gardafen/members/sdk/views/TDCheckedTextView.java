/*
 * AppCompat checked text view that, once built from XML, passes its attributes to
 * SdkUtils.applyCustomFont.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.SdkUtils;

public final class TDCheckedTextView extends androidx.appcompat.widget.AppCompatCheckedTextView
{
	public TDCheckedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		SdkUtils.applyCustomFont(context, this, attrs);
	}
}
