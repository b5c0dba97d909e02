/*
 * Shows a JSON list as paged rows inside the base screen's container, between an optional header
 * view and a footer built once and kept as the container's last child. Rows come from screen_data
 * at onScreenSet or from onJsonReceived; rebuildRowData turns each list entry with cell_data into
 * a TableRowData, and renderRows draws at most pageSize of them. A full refresh clears and
 * rebuilds the rows, while the show-more row raises pageSize and appends only the new rows in a
 * section that slides in and is flattened. A row tap copies the row JSON into sharedState and runs
 * the screen action.
 */
package app.screens;

import app.res.ColorIds;
import app.res.DimenIds;
import app.res.ResourceIds;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import app.filter.CareTeamProviderRow;
import app.filter.CollapsibleSectionRow;
import app.filter.FileTableRow;
import app.filter.FilterTableRow2;
import app.filter.FilterTableRow;
import app.filter.ProviderTableRow;
import app.filter.SimpleTableRow;

import app.screens2.BaseScreen;

import app.ui.FieldView;
import app.ui.FontStyles;
import app.ui.JsonCallback;
import app.ui.ScreenParser;
import app.ui.Logger2;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.FileTableRowData;
import com.gardafen.members.sdk.data.rows.FilterTableRowData;
import com.gardafen.members.sdk.data.rows.MessageInboxTableRowData;
import com.gardafen.members.sdk.data.rows.ProviderTableRowData;
import com.gardafen.members.sdk.data.rows.SectionTableRowData;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.FooterIconButton;
import com.gardafen.members.sdk.views.PlaceholderView;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;
import com.gardafen.members.sdk.views.rows.ActionTableRow;
import com.gardafen.members.sdk.views.rows.MessageInboxRow;
import com.gardafen.members.sdk.views.rows.MessageTableRow;
import com.gardafen.members.sdk.views.rows.PharmacyTableRow;
import com.gardafen.members.sdk.views.rows.TableRow;
import com.gardafen.members.sdk.views.spinner.ProgressSpinner;

import app.navigation.ScreenArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableScreen extends BaseScreen implements JsonCallback
{
	/**
	 * Upper limit on drawn rows; each tap on the show-more row adds 20, so 45 rows show as 20,
	 * then 40, then all 45.
	 */
	int pageSize = 20;
	/**
	 * The list_data array of the current screen data, or null; getRowCount counts all its entries,
	 * including any that rebuildRowData skips.
	 */
	JSONArray rawRows;
	/**
	 * Fallback row source for getRowCount and hasMoreRows when usesScreenData is false or rawRows
	 * is null; clearRows sets it to null.
	 */
	JSONArray cachedRows;
	/**
	 * Index just past the last drawn row, set by renderRows to the smaller of rowData.size() and
	 * pageSize; createSeparator paints separators transparent while it is 0.
	 */
	int visibleCount;
	/**
	 * One entry per rawRows element that has a cell_data object, in the same order; addRow reads
	 * the next entry to size sub labels.
	 */
	ArrayList<TableRowData> rowData = new ArrayList<>();
	/**
	 * Cleared on every render and refilled by addRow, so after an append it holds only the filter
	 * rows built in that pass.
	 */
	public ArrayList<FilterTableRowData> filterRows = new ArrayList<>();
	/**
	 * When set before onScreenSet, it is inserted at index 0 of the container with a separator
	 * below it.
	 */
	View headerView;
	/**
	 * Built once by buildFooter and reused; renderRows and addRow insert at getChildCount() - 1,
	 * so it must stay the container's last child.
	 */
	View footerView;
	private LinearLayout footerContainer;
	/**
	 * Row whose spinner onActionFinished hides; it is not cleared afterwards.
	 */
	TableRow lastClickedRow;
	
	/**
	 * An empty string makes buildFooter add no clickable label.
	 */
	public String getHeaderTitle()
	{
		return "";
	}
	
	/**
	 * An empty string makes buildFooter add no add button.
	 */
	public String getAddButtonTitle()
	{
		return "";
	}
	
	/** Whether the row has a sub label, so the row above leaves room for it. */
	public boolean hasSubLabel(TableRowData rowData)
	{
		return rowData != null && rowData.subLabel != null && rowData.subLabel.length() > 0;
	}

	/** Opens a row's link (from the voice menu of links) in the browser, as the rows' link dialog does. */
	public void openLink(String url)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * When false, renderRows leaves out the separator above the first row.
	 */
	public boolean isHeaderEnabled()
	{
		return true;
	}
	
	
	/**
	 * Compares the count getRowCount uses with visibleCount: with 45 entries and pageSize 20,
	 * visibleCount is 20, and this stays true until pageSize reaches 60.
	 */
	public boolean hasMoreRows()
	{
		return (usesScreenData() && rawRows != null? rawRows.length() : (cachedRows != null? cachedRows.length() : 0)) > visibleCount;
	}
	
	/**
	 * When false, the row count comes from cachedRows instead of rawRows.
	 */
	public boolean usesScreenData()
	{
		return true;
	}
	
	/**
	 * Returns null unless screen_data is a JSONObject; optJSONArray also gives null when list_data
	 * is absent or not an array.
	 */
	public JSONArray getScreenRows()
	{
		Object screenData = this.screen.data.get("screen_data");
		if (screenData != null && screenData instanceof JSONObject) {
			return ((JSONObject)screenData).optJSONArray("list_data");
		}
		
		return null;
	}
	
	
	public int getRowCount()
	{
		return (usesScreenData() && rawRows != null? rawRows.length() : (cachedRows != null? cachedRows.length() : 0));
	}
	
	
	@Override
	public void onScreenSet(Screen screen)
	{
		// rawRows is taken from the new screen before super.onScreenSet, so the count read below
		// and by the later refresh belongs to this screen.
		this.screen = screen;
		this.rawRows = getScreenRows();

		super.onScreenSet(screen);
		
		if (this.titleView != null) {
			// With no rows, getEmptyTitle(true) may return the screen's custom empty-state title;
			// otherwise the plain screen title is shown.
			if (getRowCount() == 0) {
				this.titleView.setText(getEmptyTitle(true));
			} else {
				this.titleView.setText(getEmptyTitle(false));
			}
		}
		
		if (headerView != null) {
			container.addView(headerView, 0);
			// This separator is a PlaceholderView, so clearRows inside the refresh below removes
			// it again.
			container.addView(createSeparator(false, false), 1);
		}
		// Added last so that every later insert at getChildCount() - 1 lands above the footer.
		container.addView(buildFooter());
		
		// Rows are parsed before the first render, since renderRows only reads rowData.
		rebuildRowData();
		refresh();
	}
	
	
	/** A list shown again renders its rows again. */
	public void reloadOnShow()
	{
		refresh();
	}

	@Override
	public void onScreenShown(ScreenArgs args, HashMap<String, Object> state)
	{
		super.onScreenShown(args, state);
		// Only POP_SCREEN args redraw the rows; any other args keep the current ones.
		if (args == ScreenArgs.POP_SCREEN) {
			reloadOnShow();
		}
	}

	/**
	 * Full redraw: clears every row and rebuilds from index 0.
	 */
	public void refresh()
	{
		this.renderRows(false, null);
	}

	/**
	 * Same redraw, then posts r to the content container, after the spinner is hidden when this
	 * render showed it.
	 */
	public void refreshThen(Runnable r)
	{
		this.renderRows(false, r);
	}

	/**
	 * The animated flag becomes renderRows's appending flag, so true appends the rows past the
	 * current ones into a sliding section instead of redrawing.
	 */
	private void reload(boolean animated)
	{
		this.renderRows(animated, null);
	}
	
	private View buildFooter()
	{
		// A view can have only one parent, so the existing footer is detached before it is
		// returned to be added again.
		if (footerView != null) {
			ViewParent oldParent = footerView.getParent();
			if (oldParent instanceof ViewGroup) {
				((ViewGroup)oldParent).removeView(footerView);
			}
			return footerView; // reuse the footer built earlier
		}

		footerContainer = new LinearLayout(activity);
		ViewGroup.MarginLayoutParams lp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// MessageCenterDetail gets a 5dp top margin and other screens 20dp; at density 2 that is
		// 10px or 40px.
		if (getScreen() != null && getScreen().name != null && !getScreen().name.isEmpty() && getScreen().name.equals("MessageCenterDetail")){
			lp.setMargins(0, Math.round(SdkCore.density * 5), 0, 0);
		} else {
			lp.setMargins(0, Math.round(SdkCore.density * 20), 0, 0);
		}

		footerContainer.setLayoutParams(lp);
		footerContainer.setOrientation(LinearLayout.VERTICAL);
		int padd = activity.getResources().getDimensionPixelSize(DimenIds.row_horizontal_margin);
		//attempt to override padding for specific screen
		if (getScreen() != null && "MessageCenterDetail".equals(getScreen().name)){
			padd = 0;
		}
		// Same row_horizontal_margin as the separators and the show-more row use.
		footerContainer.setPadding(padd, 0, padd, 0);
		
		// The label and the add button both call onAddClicked, which does nothing unless
		// overridden.
		if (! getHeaderTitle().isEmpty()) {
			FormTextLabelTextView tv = new FormTextLabelTextView(activity);
			tv.setText(getHeaderTitle());
			TDFont.setFont(tv, FontStyles.fieldBodyFont());
			tv.refreshLinks();
			tv.setOnClickListener(addClickListener);
			footerContainer.addView(tv);
		}
		
		if (! getAddButtonTitle().isEmpty()) {
			Field addField = new Field();
			addField.title = getAddButtonTitle();
			addField.color = "purple";
			addField.textColor = "black";
			addField.image = "cta-add-manually";
			addField.clickActionListener = new ClickActionListener()
			{
				@Override
				public void onClick(Field field)
				{
					onAddClicked();
				}
			};
			FooterIconButton addButton = new FooterIconButton(activity, addField);
			footerContainer.addView(addButton);
		}


		footerView = footerContainer;
		return footerView;
	}
	
	
	/**
	 * Used by the footer label; it only forwards to onAddClicked.
	 */
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			onAddClicked();
		}
	};

	/**
	 * Picks the row view by the data's runtime type and flags, checked in order: section, filter,
	 * provider, message cell, plain or file row, then SimpleTableRow. Each row is only constructed
	 * here with sectionView (null during a full redraw) and its index; addRow itself never calls
	 * addView on it.
	 */
	protected void addRow(LinearLayout sectionView, int i, TableRowData rowData)
	{
		TableRow row;
		if (rowData != null) {
			if (rowData instanceof SectionTableRowData) {
				row = new CollapsibleSectionRow(activity, (SectionTableRowData)rowData, this, sectionView, i);
				setRowExpanded(row, rowData);
			} else if (rowData instanceof FilterTableRowData) {
				FilterTableRowData filterData = (FilterTableRowData)rowData;
				FilterTableRow filterRow = new FilterTableRow(activity, filterData, this, sectionView, i);
				row = filterRow;
				filterData.filterRowView = filterRow;
				// filterRows gains each filter row built in the current render; renderRows clears
				// the list first.
				filterRows.add(filterData);
				if (filterRow.hasSuperHeader) {
					// A second view for the super header is built from the same data and index;
					// its reference is not kept.
					new FilterTableRow2(activity, filterData, this, sectionView, i);
				}
				
			} else if (rowData instanceof ProviderTableRowData) {
				// Care team lists get their own provider row type; every other screen uses
				// ProviderTableRow.
				if (this instanceof CareTeamMembersListController) {
					row = new CareTeamProviderRow(activity, (ProviderTableRowData)rowData, this, sectionView, i);
				} else {
					row = new ProviderTableRow(activity, rowData, this, sectionView, i);
				}
			} else if (rowData.useMessageCell) {
				if (this instanceof ConsultDetailScreen){
					row = new ActionTableRow(activity, rowData, this, sectionView, i);
					setRowExpanded(row, rowData);
				} else if (this instanceof MessageCenterFragment){
					// inbox vs messages
					if (rowData instanceof MessageInboxTableRowData) {
						// Before the first inbox row, a separator with a 25dp top margin and no
						// side margins goes just above the footer.
						if (i == 0) {
							container.addView(createSeparator(true, true), container.getChildCount() - 1);
						}
						row = new MessageInboxRow(activity, (MessageInboxTableRowData) rowData, this, sectionView, i);
					} else {
						// A first message whose messageID is the string "null" is built as the
						// initial view; a first message with a real ID instead gets a separator
						// above it.
						boolean isInitialView = (i == 0 && "null".equals(rowData.tdMessage.messageID));
						if (i == 0 && rowData.tdMessage.messageID != null && !rowData.tdMessage.messageID.equals("null")){

							container.addView(createSeparator(true, true), container.getChildCount() - 1);
						}
						row = new MessageTableRow(activity, rowData, this, sectionView, i, (isInitialView));
					}
				}
				else {
					row = null;
				}

			} else if (!rowData.useMessageHeaderExtraCell && (rowData.subLabelLower == null || rowData.subLabelLower.toString().isEmpty())) {
				if (rowData instanceof FileTableRowData) {
					row = new FileTableRow(activity, rowData, this, sectionView, i);
				} else {
					row = new PharmacyTableRow(activity, rowData, this, sectionView, i);
					setRowExpanded(row, rowData);
				}
			} else {
				// The next row's sub label sets this row's spacing; past the last row get throws,
				// leaving null, so hasSubLabel returns false. this.rowData here is the list field,
				// not the parameter.
				TableRowData nextRowData = null;
				try {
					nextRowData = (TableRowData)this.rowData.get(i + 1);
				} catch (IndexOutOfBoundsException e) { }
				row = new SimpleTableRow(activity, rowData, this, sectionView, i, hasSubLabel(nextRowData));

				setRowExpanded(row, rowData);
			}
			
			if (row != null) {
				Logger2.logInfo(this, "Adding row of type: " + row.getClass().getSimpleName());
			}

		} else {
			// A null entry still gets a PharmacyTableRow, built with null data.
			row = new PharmacyTableRow(activity, rowData, this, sectionView, i);
		}
	}
	
	
	/**
	 * Expanded rows get disableRow; every other row, including one with null data, gets enableRow.
	 */
	public void setRowExpanded(TableRow row, TableRowData rowData)
	{
		if (rowData != null && rowData.expanded) {
			row.disableRow();
		} else {
			row.enableRow();
		}
	}
	
	
	/**
	 * Builds a full-width divider tagged with ResourceIds.separator. usePadding adds a 25dp top
	 * margin (50px at density 2), isLightColor drops the side margins, and it is transparent while
	 * visibleCount is 0, as under the header on the first onScreenSet.
	 */
	public View createSeparator(boolean usePadding, boolean isLightColor)
	{
		View separator = new PlaceholderView(activity);
		if (this.visibleCount == 0) {
			separator.setBackgroundColor(Color.TRANSPARENT);
		} else {
			separator.setBackgroundColor(activity.getResources().getColor(ColorIds.separator));
		}
		ViewGroup.MarginLayoutParams lp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(DimenIds.separator_height));
		int padd = activity.getResources().getDimensionPixelSize(DimenIds.row_horizontal_margin);
		padd = (isLightColor ? 0 : padd);
		lp.setMargins(padd, (usePadding? Math.round(SdkCore.density * 25) : 0), padd, 0);
		separator.setLayoutParams(lp);
		separator.setTag(ResourceIds.separator, true);

		return separator;
	}
	
	
	private boolean isTaggedRow(View row)
	{
		// Only the show-more row carries this tag, so real rows can be counted without it.
		return (row.getTag(ResourceIds.show_more_row) != null);
	}
	
	
	// empty state
	
	public String getEmptyTitle(boolean appendLocation)
	{
		// When the flag is true and the screen data holds a String under this key, it replaces the
		// title; otherwise, or for a non-String value, screen.title is returned.
		Object customEmptyTitle = this.screen.data.get("emtpy_state_screen_title");
		if (appendLocation && customEmptyTitle instanceof String) {
			return (String)customEmptyTitle;
		}
		
		return this.screen.title;
	}


	private View createShowMoreRow()
	{
		TableRow row = new TableRow(activity);
		ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int padd = activity.getResources().getDimensionPixelSize(DimenIds.row_horizontal_margin);
		lp.setMargins(padd, 0, padd, 0);
		row.setLayoutParams(lp);
		// The tag value only needs to be non-null for isTaggedRow and renderRows to find this row.
		row.setTag(ResourceIds.show_more_row, 0);

		row.setPadding(0, Math.round(SdkCore.density * 20), 0, 0);
		
		Field field = new Field();
		field.title = SdkCore.config.localize("Show more results");
		field.color = this.screen.barColor;
		field.image = "icn-show-more";
		field.clickActionListener = new ClickActionListener()
		{
			@Override
			public void onClick(Field field)
			{
				// Going from 20 to 40, reload(true) then draws rows 20 to 39 into a new sliding
				// section.
				pageSize += 20;
				TableScreen.this.reload(true);
			}
		};
		com.gardafen.members.sdk.views.FieldView fieldView = new com.gardafen.members.sdk.views.FieldView(activity, field);
		row.addView(fieldView);
		
		return row;
	}
	
	
	public void onAddClicked()
	{
	
	}
	
	
	/**
	 * Turns a tap into the screen action: spinners on direct row children are hidden first, the
	 * row's raw JSON replaces sharedState, and the action runs with that JSON as selectedData.
	 */
	public void onRowClicked(TableRow row)
	{
		this.resetRowStates();
		
		this.lastClickedRow = row;
		
		TableRowData rowData = (TableRowData)row.getTag(ResourceIds.rowDataTag);
		Logger2.logInfo(this,"row clicked: " + rowData.rawData);
		if (rowData.rawData != null) {
			try {
				// Any exception ends the copy silently, so sharedState may hold only the keys
				// copied before it; with rawData null, sharedState is left as it was.
				this.sharedState.clear();
				for (Iterator<String> it = rowData.rawData.keys(); it.hasNext();) {
					String key = it.next();
					this.sharedState.put(key, rowData.rawData.get(key));
				}
			} catch (Exception e) { }
		}

		Action action = this.screen.action;
					
		// A runAction object in the row's own JSON overrides the screen's action for this click.
		Object customAction = this.sharedState.get("runAction");
		if (customAction != null && customAction instanceof JSONObject) {
			action = ScreenParser.parseAction((JSONObject)customAction);
		}
		
		if (this.sharedState.size() > 0) {
			try {
				// action.data is replaced with {selectedData: rawData}; without a runAction this
				// writes onto screen.action itself. For url and document actions the row shows its
				// spinner until onActionFinished.
				action.data = new JSONObject();
				action.data.put("selectedData", rowData.rawData);
				if (isLinkAction(action)) {
					showRowLoading(row);
				}
			} catch (Exception e) {}

			performAction(action, null);
		} else {
			activity.showDialog(
				SdkCore.config.localize("Error"),
				null,
				SdkCore.config.localize("Something went wrong, please try again or reload this screen."),
				activity.getString(android.R.string.ok),
				null,
				false,
				null
			);
		}
	}
	
	
	@Override
	public void onActionFinished()
	{
		// Only the most recently clicked row is reset here; resetRowStates covers the others on
		// the next click.
		if (this.lastClickedRow != null) {
			hideRowLoading(this.lastClickedRow);
		}
	}
	
	
	/**
	 * INVISIBLE rather than GONE keeps the spinner's space, so the row keeps its size as loading
	 * toggles; missing views are skipped.
	 */
	public static void hideRowLoading(TableRow row)
	{
		View revealFieldContainer = (View)row.findViewById(ResourceIds.reveal_field_container);
		if (revealFieldContainer != null) {
			revealFieldContainer.setVisibility(View.VISIBLE);
		}
		
		ProgressSpinner spinner = (ProgressSpinner)row.findViewById(ResourceIds.progress_spinner);
		if (spinner != null) {
			spinner.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Swaps the row's reveal container for its spinner and announces loading for accessibility
	 * services; either view may be absent.
	 */
	public static void showRowLoading(TableRow row)
	{
		View revealFieldContainer = (View)row.findViewById(ResourceIds.reveal_field_container);
		if (revealFieldContainer != null) {
			revealFieldContainer.setVisibility(View.INVISIBLE);
		}
		
		ProgressSpinner spinner = (ProgressSpinner)row.findViewById(ResourceIds.progress_spinner);
		if (spinner != null) {
			spinner.setVisibility(View.VISIBLE);
			spinner.announceForAccessibility(SdkCore.config.localize("Loading"));

		}
	}
	
	
	public void resetRowStates()
	{
		// Only direct TableRow children are reached; rows still inside a sliding section are not.
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			if (row instanceof TableRow) {
				hideRowLoading((TableRow)row);
			}
		}
	}
	
	
	static boolean isLinkAction(Action action)
	{
		// Only url and document actions show the row spinner.
		return action.type.equals("url") || action.type.equals("document");
	}
	
	
	@Override
	public void onJsonReceived(JSONObject json)
	{
		// Null input is ignored; otherwise the JSON becomes screen_data so getScreenRows reads its
		// list_data, and setRows redraws.
		if (json == null) {
			return;
		}
		this.screen.data.put("screen_data", json);
		this.setRows(this.getScreenRows());
	}
	
	public void onDataChanged(JSONObject data)
	{
		//do nothing
	}
	
	
	public void rebuildRowData()
	{
		// With rawRows null this returns early and keeps the previous rowData. Non-object entries
		// and entries without cell_data are skipped, so rowData can be shorter than rawRows.
		if (rawRows == null) {
			return;
		}

		rowData.clear();
		for (int i = 0; i < rawRows.length(); i++) {
			JSONObject rowDict = rawRows.optJSONObject(i);
			if (rowDict == null) {
				continue;
			}
			
			JSONObject cellData = rowDict.optJSONObject("cell_data");
			if (cellData == null) {
				continue;
			}
			
			// optString gives an empty title or subtitle when missing; the whole entry, not only
			// cell_data, is passed along.
			TableRowData rowData = new TableRowData(cellData.optString("title"), cellData.optString("subtitle"), rowDict, this);
			this.rowData.add(rowData);
		}
	}


	public void setRows(JSONArray rows)
	{
		// Passing null clears rawRows but keeps rowData, since rebuildRowData returns early; the
		// refresh then redraws the old rows.
		rawRows = rows;
		if (this.titleView != null) {
			if (getRowCount() == 0) {
				this.titleView.setText(getEmptyTitle(true));
			} else {
				this.titleView.setText(getEmptyTitle(false));
			}
		}
		rebuildRowData();
		refresh();
	}
	
	
	/**
	 * Hook run by each render that gets past the empty-container check, before the empty-list
	 * field is updated.
	 */
	public void onBeforeRender()
	{
	
	}
	
	
	public void clearRows()
	{
		// Removes only row and separator children, leaving the header view, the footer and any
		// section container. i is stepped back after each removal because the next child shifts
		// into the freed slot.
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			if (row instanceof TableRow || row instanceof PlaceholderView) {
				container.removeView(row);
				i--;
			}
		}
		cachedRows = null;
	}
	
	
	// shows the empty list message only while there are no rows
	private void updateEmptyListField()
	{
		// Screens without a field named empty_list_message skip this.
		Field emptyField = Field.getFieldByName(this.screen.fields, "empty_list_message");
		if (emptyField == null) {
			return;
		}
		
		// TDFieldOptionIgnore is present exactly while there are rows, and never added twice.
		boolean hasRows = rowData.size() > 0;
		if (hasRows) {
			if (!emptyField.params.contains("TDFieldOptionIgnore")) {
				emptyField.params.add("TDFieldOptionIgnore");
			}
		} else if (emptyField.params.contains("TDFieldOptionIgnore")) {
			emptyField.params.remove("TDFieldOptionIgnore");
		}
		
		// The view is created on first use in the container; its visibility then follows the same
		// row check.
		if (emptyField.view == null) {
			addDefaultFieldView(container, null, emptyField);
		}
		
		if (hasRows) {
			emptyField.view.setVisibility(View.GONE);
		} else {
			emptyField.view.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Draws rows from scratch (appending false) or adds the rows past those already shown
	 * (appending true), then posts callback when done.
	 */
	private void renderRows(boolean appending, Runnable callback)
	{
		// True when the spinner was hidden on entry; only then does this call hide it again when
		// done, otherwise it stays visible.
		boolean needToFadeInSpinner = (progressView.getVisibility() == View.GONE);
		progressView.setVisibility(View.VISIBLE);
		
		LinearLayout sectionView = null;
		int position = 0;
		if (appending == false) {
			clearRows();
		} else {
			//insert at the end and animate
			for (int i = 0; i < container.getChildCount(); i++) {
				// position counts the real rows already shown, 20 after the first page, so the
				// build loop starts at index 20.
				if (container.getChildAt(i) instanceof TableRow && !isTaggedRow((container.getChildAt(i)))) {
					position++;
				}
			}

			// New rows go into this hidden section, which SlideInListener reveals and later
			// flattens into the container.
			sectionView = new LinearLayout(activity);
			sectionView.setOrientation(LinearLayout.VERTICAL);
			sectionView.setVisibility(View.INVISIBLE);

			// remove the tagged rows
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				// The old show-more row goes; a new one is added below if entries still remain.
				if (child.getTag(ResourceIds.show_more_row) != null) {
					container.removeView(child);
				}
			}
		}
		
		// An empty container has nowhere to put rows, so the callback is posted and nothing is
		// drawn.
		if (container.getChildCount() == 0) {
			if (callback != null) {
				activity.getContentContainer().post(callback);
			}
			
			return;
		}
		
		this.onBeforeRender();
		
		updateEmptyListField();
		
		// 45 rows with pageSize 20 give 20; 12 rows give 12.
		this.visibleCount = rowData.size();
		if (rowData.size() > pageSize) {
			this.visibleCount = pageSize;
		}
		
		
		// A spaced separator goes above the first row unless that row is a message cell or message
		// header extra cell or the header is disabled; appends skip it.
		if (this.visibleCount > 0 && ! ((TableRowData)rowData.get(0)).useMessageCell && ! ((TableRowData)rowData.get(0)).useMessageHeaderExtraCell && this.isHeaderEnabled()) {
			if (! appending) {
				View separator = createSeparator(true, false);
				int lastInsertIndex = container.getChildCount() - 1;
				container.addView(separator, lastInsertIndex);
			}
		}
		
		filterRows.clear();
		
		// With nothing to show, only the spinner and the callback are handled.
		if (this.visibleCount == 0) {
			if (needToFadeInSpinner) {
				activity.getContentContainer().post(() -> this.hideSpinnerThen(callback));
			} else if (callback != null) {
				activity.getContentContainer().post(callback);
			}
			
			return;
		}

		// Builds rows from position to visibleCount - 1; a full redraw has position 0.
		for (int i = position; i < this.visibleCount; i++) {
			TableRowData rowData = (TableRowData)this.rowData.get(i);
			addRow(sectionView, i, rowData);
		}
		
		if (sectionView != null) {
			addSectionContainer(sectionView);
		}

		// Checked against the new visibleCount, so the show-more row disappears once every entry
		// is visible.
		if (this.hasMoreRows()) {
			container.addView(this.createShowMoreRow(), container.getChildCount() - 1);
		}


		// Impressions are reported once, on the scroll view's next layout change, and the listener
		// then removes itself.
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				scrollView.reportImpressions();
				scrollView.removeOnLayoutChangeListener(this);
			}
		});
		
		if (needToFadeInSpinner) {
			activity.getContentContainer().post(() -> this.hideSpinnerThen(callback));
		} else if (callback != null) {
			activity.getContentContainer().post(callback);
		}
	}
	
	private void addSectionContainer(LinearLayout sectionView)
	{

		// Inserted above the footer; the slide-in starts when the section is laid out.
		int lastInsertIndex = container.getChildCount() - 1;
		container.addView(sectionView, lastInsertIndex);

		sectionView.addOnLayoutChangeListener(new SlideInListener(this, sectionView));
	}

	/**
	 * Reveals a new section by sliding its first rows down into place, then moves its rows into
	 * the container.
	 */
	class SlideInListener implements View.OnLayoutChangeListener
	{
		final TableScreen screen;
		final LinearLayout layout;

		SlideInListener(TableScreen screen, LinearLayout layout)
		{
			super();
			this.screen = screen;
			this.layout = layout;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
		{
			layout.setVisibility(View.VISIBLE);
			// translationY runs from -175dp to 0 over 150ms with deceleration; at density 3 it
			// starts at -525px.
			ValueAnimator va = ValueAnimator.ofFloat(SdkCore.density * -175, 0);
			int mDuration = 150; //in millis
			va.setDuration(mDuration);
			va.setInterpolator(new DecelerateInterpolator());
			va.start();

			va.addUpdateListener(new SlideUpdateListener(this));
			va.addListener(new SlideEndListener(this));
			// The listener stays attached until the section has a non-zero height, so a
			// zero-height layout can start another slide on the next layout change.
			if (layout.getHeight() != 0) {
				layout.removeOnLayoutChangeListener(this);
			}
		}

		class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener
		{
			final SlideInListener slideIn;
			SlideUpdateListener(SlideInListener slideIn)
			{
				this.slideIn = slideIn;
			}

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Only the first three rows move; with two rows, both do.
				int rowCount = slideIn.layout.getChildCount() < 3 ? slideIn.layout.getChildCount() : 3;
				for (int i = 0; i < rowCount; i++) {
					slideIn.layout.getChildAt(i).setTranslationY((Float) animation.getAnimatedValue());
				}
			}
		}

		class SlideEndListener implements Animator.AnimatorListener
		{
			final SlideInListener slideIn;
			SlideEndListener(SlideInListener slideIn)
			{
				this.slideIn = slideIn;
			}

			@Override
			public void onAnimationStart(Animator animation)
			{

			}
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The section's rows are moved into the container at the section's old index in
				// the same order, so they become direct children again, which the append count in
				// renderRows, clearRows and resetRowStates look at. A later end finds the section
				// empty and detached, so nothing moves.
				int removedContainerIndex = slideIn.screen.container.indexOfChild(slideIn.layout);
				List<View> views = new ArrayList<>();
				for (int j = 0; j < slideIn.layout.getChildCount(); j++)
				{
					views.add(slideIn.layout.getChildAt(j));
				}

				// Children are detached from the section first, since a view may have only one
				// parent.
				slideIn.layout.removeAllViews();
				slideIn.screen.container.removeView(slideIn.layout);
				int index = removedContainerIndex;
				for (View view : views)
				{
					slideIn.screen.container.addView(view, index);
					index++;
				}

			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		}
	}

	private void hideSpinnerThen(Runnable callback)
	{
		progressView.setVisibility(View.GONE);
		
		if(callback != null) {
			// The callback is posted again rather than run here, so it runs in a later message
			// than the hide.
			activity.getContentContainer().post(callback);
		}
	}

	
	@Override
	public void applyStyles()
	{
		super.applyStyles();
		
		// Fonts are re-applied only to direct TableRow children; footer entries are refreshed only
		// when they are app.ui FieldView instances.
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			if (row instanceof TableRow) {
				((TableRow)row).applyFonts();
			}
		}

		if (footerContainer != null) {
			for (int i = 0; i < footerContainer.getChildCount(); i++) {
				View field = footerContainer.getChildAt(i);
				if (field instanceof FieldView) {
					((FieldView)field).refresh();
				}
			}
		}
	}
}
