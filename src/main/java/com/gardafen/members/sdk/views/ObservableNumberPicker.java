/*
 * NumberPicker that turns raw value changes into one settled notification. Each change, or the end
 * of a touch that made changes, restarts a 500 ms timer on a Handler. When the timer fires, the
 * current value is compared with the last recorded position and the listener is called only if
 * they differ. Every added child also gets the subtitle font if it is a TextView and, when
 * SdkCore.enabled is on, a content description built from the marker.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.TDFont;

import app.ui.FontStyles;

public final class ObservableNumberPicker extends NumberPicker implements NumberPicker.OnValueChangeListener
{
	/**
	 * Set by any touch event other than up or cancel and cleared by those two, so onValueChange
	 * can tell a change made mid-drag from other changes.
	 */
	private boolean touching = false;
	private boolean valueChangePending = false;

	/**
	 * Last value the settle check recorded or setPosition set; the handler compares the current
	 * value against it.
	 */
	private int position;
	private String accessibilityMarker = "";

	private Handler handler = new ValueHandler();
	private Message pendingMessage;

	private ValueSettledListener actionListener;

	public ObservableNumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setOnValueChangedListener(this);
	}

	private void applyAccessibilityMarker(final View view, int y)
	{
		if (SdkCore.enabled && view != null)
		{
			// Option descriptions take the form "_NumberPickerOption_<marker>|<y>"; setting the
			// marker relabels the children already added.
			String perId = "_NumberPickerOption_" + accessibilityMarker + "|" + y;
			view.setContentDescription(perId);
		}
	}

	private void postValueChange()
	{
		// Dropping the queued message restarts the wait, so a burst collapses into one check:
		// changes at 0, 200 and 400 ms give a single check near 900 ms.
		handler.removeMessages(100);
		pendingMessage = handler.obtainMessage(100, "hello");
		handler.sendMessageDelayed(pendingMessage, 500);
	}

	private void setTextSize(View v)
	{
		if (!(v instanceof TextView))
		{
			return;
		}
		TDFont.setFont(((TextView) v), FontStyles.subtitleFont());
	}

	@Override
	public void addView(View child)
	{
		super.addView(child);
		setTextSize(child);
		applyAccessibilityMarker(child, child.getId());
	}

	public void countChildren()
	{
		final int numChildren = this.getChildCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		// A value change made while touching is only reported once the touch ends.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
		{
			touching = false;
			if (valueChangePending)
			{
				postValueChange();
				valueChangePending = false;
			}
		}
		else
		{
			touching = true;
		}
		return super.onTouchEvent(motionEvent);
	}

	@Override
	public void onValueChange(NumberPicker picker, int i, int i1)
	{
		if (!touching)
		{
			postValueChange();
		}
		else
		{
			valueChangePending = true;
		}
	}

	public void setPosition(int position)
	{
		this.position = position;
		// position is stored before setValue, so a settle check that follows finds no difference
		// and the listener stays silent for this programmatic change.
		this.setValue(position);
	}

	@Override
	public void updateViewLayout(View view, ViewGroup.LayoutParams params)
	{
		super.updateViewLayout(view, params);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params)
	{
		super.addView(child, params);
		setTextSize(child);
		applyAccessibilityMarker(child, child.getId());
	}

	@Override
	public void addView(View child, int width, int height)
	{
		super.addView(child, width, height);
		setTextSize(child);
		applyAccessibilityMarker(child, child.getId());
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		super.addView(child, index, params);
		setTextSize(child);
		// This overload labels the child with its index rather than its id.
		applyAccessibilityMarker(child, index);
	}

	public void setAccessibilityMarker(String m)
	{
		accessibilityMarker = m;
		// The picker's own views were added while it was built, before any marker was set.
		for (int i = 0; i < getChildCount(); i++)
		{
			applyAccessibilityMarker(getChildAt(i), getChildAt(i).getId());
		}
	}

	public void setOnNumberPickerActionListener(ValueSettledListener l)
	{
		actionListener = l;
	}

	public class ValueHandler extends Handler
	{
		@Override
		public void handleMessage(Message m)
		{
			if (m.what == 100)
			{
				// Check for the value change and fire the listener.
				if (actionListener != null && position != getValue())
				{
					actionListener.onValueSettled();
				}
				// Recorded even when no listener is set, so a listener attached later hears only
				// of changes after this point.
				position = getValue();
			}
		}
	}

	public interface ValueSettledListener
	{
		public void onValueSettled();
	}
}
