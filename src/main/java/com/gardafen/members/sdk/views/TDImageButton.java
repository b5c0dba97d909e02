/*
 * Image view used as a button that tints itself with a color filter: the normal color from
 * setButtonColor, or a derived focus color while focused or pressed. Tinting is skipped until
 * setButtonColor has been called. On Android O and later the default focus highlight is turned
 * off, and the messages button extends its content description with the unread count when the
 * voice assistant is on.
 */
package com.gardafen.members.sdk.views;

import res.ResourceIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;

import app.ui.ColorUtils2;

public class TDImageButton extends AppCompatImageView
{
	/**
	 * Boxed so that null can mean no color has been set yet.
	 */
	private Integer normalColor;

	private int focusColor;

	public TDImageButton(Context context)
	{
		super(context);
		configureFocusHighlight();
	}

	private void applyFocusTint(boolean focused)
	{
		if (normalColor == null)
		{
			return;
		}

		if (focused)
		{
			setColorFilter(focusColor);
		}
		else if (normalColor != null)
		{
			setColorFilter(normalColor);
		}
	}

	private void configureFocusHighlight()
	{
		// setDefaultFocusHighlightEnabled exists only from API 26.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}
		setDefaultFocusHighlightEnabled(false);
	}

	@Override
	@SuppressLint("GetContentDescriptionOverride")
	public CharSequence getContentDescription()
	{
		if (getId() == ResourceIds.messagesButton && SdkCore.isVoiceAssistantEnabled() && MainActivity.controller.messages.hasUnread())
		{
			// For example, description Messages with 3 unread becomes "Messages 3 unread
			// messages."
			return super.getContentDescription().toString() + " " + MainActivity.controller.messages.unreadCount() + " unread messages.";
		}
		return super.getContentDescription();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		applyFocusTint(gainFocus);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Down and move count as pressed; up or cancel falls back to the focus state.
		boolean active = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
		applyFocusTint(isFocused() || active);
		return super.onTouchEvent(event);
	}

	public void setButtonColor(int color)
	{
		normalColor = color;
		setColorFilter(color);
		focusColor = ColorUtils2.getFocusColor(color);
	}

	public TDImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		configureFocusHighlight();
	}
}
