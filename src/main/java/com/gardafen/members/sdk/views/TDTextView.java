/*
 * Text view with the SDK's custom font, a focus-state background and, except in ErrorView, an
 * accessibility delegate whose text setAccessibilityText changes. It starts unfocusable and
 * becomes focusable once given a non-null click listener. With bindRow called and the voice
 * assistant on, its context menu gains a Links submenu built from the row's JSON, and choosing an
 * entry opens that url through the bound TableScreen.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.rows.TableRowData;

import org.json.JSONArray;
import org.json.JSONException;

import app.screens.TableScreen;
import app.ui.SdkUtils;
import app.ui.ViewBackgrounds;
import form.accessibility.BaseTextAccessibilityDelegate;

public class TDTextView extends AppCompatTextView
{
	private TableScreen linkListener;
	private TableRowData rowData;

	private BaseTextAccessibilityDelegate accessibilityDelegate;

	public TDTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		SdkUtils.applyCustomFont(context, this, attrs);
		setFocusable(false);
		ViewBackgrounds.addFocusState(this);
		// ErrorView gets no delegate, so setAccessibilityText needs an instance of another type.
		if (!(this instanceof ErrorView))
		{
			accessibilityDelegate = new BaseTextAccessibilityDelegate(this);
			androidx.core.view.ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);
		}
	}

	public void bindRow(TableScreen linkListener, TableRowData rowData)
	{
		this.linkListener = linkListener;
		this.rowData = rowData;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		if (SdkCore.isVoiceAssistantEnabled() && rowData != null && rowData.rawData != null && rowData.rawData.has("links"))
		{
			// The context is cast to MainActivity, so this path requires the view to live in that
			// activity.
			MainActivity host = (MainActivity) getContext();
			host.contextMenuOpen = true;
			host.onContextMenuOpened();
			menu.clear();
			Menu sub = menu.addSubMenu("Links");
			try
			{
				// Each entry needs url and string fields; a JSONException stops the loop but keeps
				// the items already added.
				JSONArray linkArr = rowData.rawData.getJSONArray("links");
				if (linkArr.length() > 0)
				{
					for (int i = 0; i < linkArr.length(); i++)
					{
						final String url = linkArr.getJSONObject(i).getString("url");
						String urlStr = linkArr.getJSONObject(i).getString("string");
						// Entries with this fixed url get no menu item.
						if (!url.equals("http://bold"))
						{
							MenuItem item = sub.add(urlStr);
							item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
																{
																	@Override
																	public boolean onMenuItemClick(MenuItem item)
																	{
																		linkListener.openLink(url);
																		// Returning false leaves the click open to further
																		// handling.
																		return false;
																	}
																}
							);
						}
					}
				}
			}
			catch (JSONException e)
			{
			}
		}
		super.onCreateContextMenu(menu);
		// Announced every time, with or without links.
		announceForAccessibility(SdkCore.config.translate("Menu Open"));
	}

	public void setAccessibilityText(String text)
	{
		accessibilityDelegate.setAccessibilityText(text);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		super.setOnClickListener(listener);
		if (listener != null)
		{
			setFocusable(true);
		}
	}
}
