/*
 * ScrollView that reacts to scrolling in three ways. Each scroll change tells the single
 * onScrollChangeListener and every registered Dismissible to dismiss, then reports impressions of
 * branded table rows that have newly become visible. After ACTION_UP it polls scrollY once per
 * frame through the Choreographer until it stops changing, then tells MainActivity the scroll
 * settled if this view belongs to the top screen. Touch handling can be switched off with
 * disableTouch or scrollLocked.
 */
package com.gardafen.members.sdk.views;

import res.ResourceIds;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.rows.TableRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ScreenScrollView extends ScrollView
{
	private Dismissible onScrollChangeListener;
	private List scrollListeners = new ArrayList();

	private boolean touching;
	private boolean touchEnabled = true;
	/**
	 * While true, both touch methods decline every event; within this class only resumeScroll sets
	 * it.
	 */
	public boolean scrollLocked;
	private ArrayList visibleRows = new ArrayList();
	private TableRowImpressionsListener impressionsListener;

	public interface TableRowImpressionsListener
	{
		public void onRowImpression(TableRow row);
	}

	public ScreenScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Depth-first search: a TableRow is collected without looking inside it, and other ViewGroups
	 * are searched recursively.
	 */
	private ArrayList collectTableRows(ViewGroup container)
	{
		final ArrayList allTableRows = new ArrayList();
		for (int i = 0; i < container.getChildCount(); i++)
		{
			View child = container.getChildAt(i);
			if (child instanceof TableRow)
			{
				allTableRows.add((TableRow) child);
			}
			else if (child instanceof ViewGroup)
			{
				allTableRows.addAll(collectTableRows((ViewGroup) child));
			}
		}
		return allTableRows;
	}

	private void dispatchSettled()
	{
		if (getContext() instanceof MainActivity)
		{
			MainActivity activity = (MainActivity) getContext();
			// selfRef is this view, so only the top screen's own scroll view reports; a context
			// other than MainActivity reports nothing.
			if (activity.rootController.getTopScreen().scrollView == selfRef)
			{
				activity.onScrollSettled();
			}
		}
	}

	public void addScrollListener(Dismissible listener)
	{
		try
		{
			if (!scrollListeners.contains(listener))
			{
				scrollListeners.add(listener);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Fires the listener only for branded rows visible now but not on the previous pass: visible
	 * {A, B} then {B, C} reports A and B, then only C, and a row that leaves and returns is
	 * reported again.
	 */
	public void reportImpressions()
	{
		if (impressionsListener == null)
		{
			return;
		}
		ArrayList allTR = collectTableRows(this);
		// newVisibleRows and visibleRect are fields reused on every pass instead of being
		// allocated per scroll.
		newVisibleRows.clear();
		// Check each row for on screen visibility.
		for (int i = 0; i < allTR.size(); i++)
		{
			TableRow tr = (TableRow) allTR.get(i);
			if (tr.getGlobalVisibleRect(visibleRect))
			{
				Object tag = tr.getTag(ResourceIds.rowDataTag);
				if (tag instanceof TableRowData)
				{
					if (((TableRowData) tag).isBranded)
					{
						newVisibleRows.add(tr);
					}
				}
			}
		}

		// Detect new visible rows.
		for (int j = 0; j < newVisibleRows.size(); j++)
		{
			TableRow tr = (TableRow) newVisibleRows.get(j);
			if (!visibleRows.contains(tr))
			{
				impressionsListener.onRowImpression(tr);
			}
		}

		// Update the visible row list.
		visibleRows.clear();
		visibleRows.addAll(newVisibleRows);
	}

	public void disableTouch()
	{
		touchEnabled = false;
	}

	public void enableTouch()
	{
		touchEnabled = true;
	}

	public void removeScrollListener(Dismissible listener)
	{
		try
		{
			if (scrollListeners.contains(listener))
			{
				scrollListeners.remove(listener);
			}
		}
		catch (Exception e)
		{

		}
	}

	public void resumeScroll()
	{
		// Acts only mid-gesture: scrolls smoothly to the current position and locks out further
		// touch.
		if (touching)
		{
			smoothScrollTo(0, getScrollY());
			scrollLocked = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (!touchEnabled || scrollLocked)
		{
			touching = false;
			return false;
		}
		touching = true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null)
		{
			onScrollChangeListener.dismiss();
		}

		Iterator<Dismissible> sl = scrollListeners.iterator();
		while (sl.hasNext())
		{
			sl.next().dismiss();
		}

		reportImpressions();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!touchEnabled || scrollLocked)
		{
			touching = false;
			return false;
		}
		touching = true;

		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			// -1 tells the frame callback that its next run starts a fresh settle check.
			lastScrollY =- 1;
			Choreographer.getInstance().postFrameCallback(frameCallback);
		}

		return super.onTouchEvent(ev);
	}

	public void setOnScrollChangeListener(Dismissible listener)
	{
		onScrollChangeListener = listener;
	}

	public void setTableRowImpressionsListener(TableRowImpressionsListener l)
	{
		impressionsListener = l;
	}

	private Rect visibleRect = new Rect();
	private ArrayList newVisibleRows = new ArrayList();
	int lastScrollY =- 1;
	/**
	 * Runs once per frame after a release: the first run records scrollY, and each later run
	 * compares and reposts while the view moves, so scrollY 500, 620, 700, 700 settles on the
	 * fourth frame.
	 */
	private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback()
	{
		@Override
		public void doFrame(long frameTimeNanos)
		{
			if (lastScrollY ==- 1)
			{
				//First initial call.
				lastScrollY = getScrollY();
				Choreographer.getInstance().postFrameCallback(frameCallback);
			}
			else
			{
				int scrollDiff = Math.abs(getScrollY() - lastScrollY);
				// With integer positions, less than 1 means the position did not move at all.
				if (scrollDiff < 1)
				{
					//No changes detected, the view stopped scrolling.
					lastScrollY =- 1;
					dispatchSettled();
				}
				else
				{
					lastScrollY = getScrollY();
					Choreographer.getInstance().postFrameCallback(frameCallback);
				}
			}
		}
	};

	private ScreenScrollView selfRef = this;
}
