/*
 * WebView that calls a listener once, when scrolling first brings the bottom of the page into
 * view.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public final class ObservableWebView extends WebView
{
	public interface ReachBottomListener
	{
		public void onReachBottom();
	}

	private boolean reachedBottom = false;

	private ReachBottomListener reachBottomListener;

	public ObservableWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void setDidReachBottom(boolean r)
	{
		// Fires only while the flag is still false; the one caller always passes true, so later
		// bottom hits stay silent.
		if (!reachedBottom && reachBottomListener != null)
		{
			reachBottomListener.onReachBottom();
		}

		reachedBottom = r;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// Content height is scaled to screen pixels: 1000 at scale 2.0 gives 2000, so the bottom
		// counts as reached once scrollY plus view height is at least 2000.
		int contentHeight = (int) (Math.floor(this.getContentHeight() * this.getScale()));
		int webViewHeight = this.getMeasuredHeight();
		if (this.getScrollY() + webViewHeight >= contentHeight)
		{
			setDidReachBottom(true);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setScrollCallback(ReachBottomListener l)
	{
		reachBottomListener = l;
	}
}
