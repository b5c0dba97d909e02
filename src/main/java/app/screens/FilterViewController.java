package app.screens;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.rows.FilterTableRowData;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.SwitchFieldCell;

import app.filter.FilterTableRow;
import app.ui.ActionCallback;
import app.ui.FieldView;
import app.ui.JsonConverter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modal filter screen. selectedFilters maps a switch field name to its String value, or a
 * filter_name to an ArrayList of selected option titles. The result goes back to
 * appState.modalDelegate only when that delegate is an ActionCallback.
 */
public final class FilterViewController extends TableScreen {
    private final FilterViewController      self            = this;
    private HashMap<String,Object>          selectedFilters = new HashMap<>();
    private boolean                          updatingFilters = false;


    // ================================================================
    //                           Init / Load
    // ================================================================

    // Pulls selected filters out of the screen data if present,
    // then delegates to TableScreen to build valdaLor.
    @Override
    public void onScreenSet(Screen screen) {
        // Extract selected_filters stashed under screen_data
        Object screenDataObj = screen.data.get("screen_data");
        if (screenDataObj != null && screenDataObj instanceof JSONObject) {
            JSONObject screenDataObj2 = (JSONObject) screenDataObj;
            JSONObject selectedFiltersObj = screenDataObj2.optJSONObject("selected_filters");
           
            if (selectedFiltersObj != null) {
                try {
                    // A parse failure is ignored and the previous contents stay.
                    selectedFilters = JsonConverter.toMap(selectedFiltersObj);
                } catch (Exception e) {}
                // Removing the key means a later load of this same Screen keeps the current
                // selections instead of re-reading the originals.
                screenDataObj2.remove("selected_filters");
            }
        }


    // Padding is set before super.loadScreen so the views built there use it.
    for (int i = 0; i < screen.fields.size(); ++i) {
        Field currentField = screen.fields.get(i);
        if (currentField == null) {
            continue;
        }

        if (currentField.name.equals("featuresHeading")) {
            currentField.padding.top = 10;
        } else if (currentField.name.equals("filterByHeading")) {
            currentField.padding.top = 11;
            currentField.padding.bottom = -16;
        }
    }

        // valdaLor is filled here, so the switch and button setup must come after.
        super.onScreenSet(screen);


        // Apply saved values to switches
        for (String fieldName : valdaLor.keySet()) {
            View view = valdaLor.get(fieldName);

                if (view instanceof SwitchFieldCell) {
                    SwitchFieldCell switchField = (SwitchFieldCell) view;
                    Object savedValue = selectedFilters.get(fieldName);

                    // Only the exact String "Y" turns a switch on. Missing or other values set it
                    // off explicitly.
                    if (savedValue != null && savedValue instanceof String && savedValue.equals("Y")) {
                        switchField.setChecked(true);
                    } else {
                        switchField.setChecked(false);
                    }
                }

        }

        // Save button -> apply selections and close
        View saveButtonView = valdaLor.get("saveButton");
        if (saveButtonView != null && saveButtonView instanceof FieldView) {
            ((FieldView) saveButtonView).getField().clickActionListener = new ClickActionListener() {
                @Override
                public void onClick(Field field) {
                    applySaveAndClose();
                }
            };

            ViewGroup.LayoutParams params = saveButtonView.getLayoutParams();

            if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
                // For example, with defaultFontSize 16 the top margin shrinks by 520 and the
                // bottom margin grows by 56.
                layoutParams.topMargin -= Math.round(SdkCore.defaultFontSize * 32.5f);
                layoutParams.bottomMargin += Math.round(SdkCore.defaultFontSize * 3.5f);
            }
        }

        // Reset button -> confirm, then clear all filter selections
        View resetButtonView = valdaLor.get("resetButton");
        if (resetButtonView != null && resetButtonView instanceof FieldView) {
            ((FieldView) resetButtonView).getField().clickActionListener = new ClickActionListener() {
                @Override
                public void onClick(Field field) {
                    showResetConfirmation();
                }
            };
        }
    }

    // ================================================================
    //                     Reset to Default
    // ================================================================

    private void showResetConfirmation() {
                ArrayList<Field> actionList = new ArrayList<>();

                Field anotherProviderField = new Field();
                anotherProviderField.title = SdkCore.config.localize("Reset");
                anotherProviderField.color = screenStackController.getRootScreen().screen.barColor;

                // Fall back to purple when there is no usable bar color
                if (anotherProviderField.color.isEmpty() || anotherProviderField.color.equals("white")) {
                    anotherProviderField.color = "purple";
                }

                anotherProviderField.clickActionListener = new ClickActionListener() {
                    @Override
                    public void onClick(Field field) {
                        activity.dismissDialog(true, new MainActivity2.CompletionListener() {
                            @Override
                            public void onComplete() {
                                // On reset the delegate receives null as the result, whereas save
                                // passes selectedFilters.
                                if (self.screen.modalDelegate != null && self.screen.modalDelegate instanceof ActionCallback) {
                                    collectFilterValues();

                                    ActionCallback actionCallback = (ActionCallback) self.screen.modalDelegate;
                                    actionCallback.onAction(self, null);
                                }

                                // Closes the screen whether or not a delegate was notified.
                                activity.onBackPressed();
                            }
                        });
                    }
                };

                actionList.add(anotherProviderField);

                activity.showDialog(SdkCore.config.localize("Are you sure?"), null, null, activity.getResources().getString(android.R.string.cancel), actionList, false, null);
    }


    // ================================================================
    //                       Save / Apply
    // ================================================================

    private void applySaveAndClose() {
        // Collect values from the field views
        selectedFilters.clear();

        // The map is rebuilt from the views. Only String values other than "N" are kept, so
        // switched-off fields and non-String values drop out.
        for (String fieldName : valdaLor.keySet()) {
            if (valdaLor.get(fieldName) instanceof FieldView) {
                Object fieldValue = ((FieldView) valdaLor.get(fieldName)).getFieldValue();

                if (fieldValue != null && fieldValue instanceof String && !fieldValue.equals("N")) {
                    selectedFilters.put(fieldName, fieldValue);
                }
            }
        }

        // Runs after the field pass so multi-select titles are merged on top of the switch values.
        // It runs only when a delegate will receive them.
        if (screen.modalDelegate != null && screen.modalDelegate instanceof ActionCallback) {
            collectFilterValues();

            ActionCallback actionCallback = (ActionCallback) screen.modalDelegate;
            actionCallback.onAction(this, selectedFilters);
        }

        activity.onBackPressed();
    }


    // ================================================================
    //                 Collect values from multi-select rows
    // ================================================================

    // Merges the selected option titles of each row's rawData into selectedFilters.
    private void collectFilterValues() {
        // Rows without rawData, with an empty or missing filter_name, or without filter_options
        // are skipped. A key holding a list has the new titles appended without removing
        // duplicates. That list can be the same object rebuildRowData handed to a row's
        // selectedFilter.
        for (TableRowData rowData2 : rowData) {
            if (rowData2.rawData == null) {
                continue;
            }
            // Rows without a filter name are skipped
            String filterName = rowData2.rawData.optString("filter_name");
           
            if (filterName.isEmpty()) {
                continue;
            }
            JSONArray filterOptions = rowData2.rawData.optJSONArray("filter_options");
            if (filterOptions == null) {
                continue;
            }

            // Collect the titles of the selected entries
            Pair<ArrayList<String>, ArrayList<String>> selections = FilterTableRow.collectSelections(filterOptions, "title");

            // Write back to selectedFilters
             if (selections.first.size() > 0) {
                if (selectedFilters.containsKey(filterName)) {
                    Object filter = selectedFilters.get(filterName);

                    if (filter instanceof String) {
                        ArrayList<String> temp = new ArrayList<String>();
                        temp.add((String) filter);
                        selectedFilters.put(filterName, temp);
                    } else if (filter instanceof ArrayList) {
                        ArrayList<String> temp = (ArrayList<String>) filter;

                        for (String f: selections.first){
                            temp.add(f);
                        }
                        selectedFilters.put(filterName, temp);
                    }
                } else {
                    // Stores the list returned by collectSelections itself, not a copy.
                    selectedFilters.put(filterName, selections.first);
                }
            }
        }
    }


    // ================================================================
    //                    Row Data Construction
    // ================================================================

    // Rows come from screen_data.filter_data
    @Override
    public JSONArray getScreenRows() {
        Object screenDataObj = screen.data.get("screen_data");
        if (screenDataObj != null && screenDataObj instanceof JSONObject) {
            return ((JSONObject) screenDataObj).optJSONArray("filter_data");
        }
        return null;
    }

    // Override to use FilterTableRowData for multi-select rows
    @Override
    public void rebuildRowData() {
        super.rebuildRowData();
        
        // If rawRows is null, the rows built by super are kept. Otherwise they are all replaced by
        // FilterTableRowData.
        if (rawRows == null) {
            return;
        }

        rowData.clear();

        for (int i = 0; i < rawRows.length(); ++i) {
            JSONObject rowDataObj = rawRows.optJSONObject(i);

            if (rowDataObj == null) {
                continue;
            }

            FilterTableRowData filterRow = new FilterTableRowData("test", "test", rowDataObj, this);
            filterRow.headerTitle = rowDataObj.optString("filter_header");

            String filterName = rowDataObj.optString("filter_name");

            // Only list values restore a row's selection. String values belong to switches.
            if (!filterName.isEmpty() && selectedFilters.get(filterName) instanceof ArrayList) {
                filterRow.selectedFilter = (ArrayList<String>) selectedFilters.get(filterName);
            }

            rowData.add(filterRow);
        }
    }


    // ================================================================
    //                       Request / Sync
    // ================================================================

    // Collects all selected values into a flat array and sends it in the request params
    @Override
    public void fillRequestParams(RequestParams requestParams) {
        super.fillRequestParams(requestParams);

        ArrayList<String> filterOptions = new ArrayList<String>();

        for (TableRowData rowData2 : rowData) {
            if (rowData2.rawData == null) {
                continue;
            }

            JSONArray optionsArr = rowData2.rawData.optJSONArray("filter_options");
            if (optionsArr == null) {
                continue;
            }

            Pair<ArrayList<String>, ArrayList<String>> selections = FilterTableRow.collectSelections(optionsArr, "value");
            filterOptions.addAll(selections.first);
        }

        // One flat list across all rows, including rows without a filter_name. An empty list is
        // still sent when nothing is selected.
        requestParams.params.put("filter_options", filterOptions);
    }


    // ================================================================
    //                      Filter Selection
    // ================================================================

    public void applyFilterSelection(String field, TextView textView) {
        // callOnClick below runs click listeners synchronously. The flag makes any listener that
        // calls back into this method return at once instead of recursing. An empty field name, a
        // null textView or no filter rows make this a no-op.
        if (filterRows.size() <= 0 || updatingFilters || field.isEmpty() || textView == null) {
            return;
        }

        updatingFilters = true;

        for (FilterTableRowData filterRow : filterRows) {
            // Only rows that hold a cell for this field are clicked. A row whose titleView2 text
            // matches the caller's text is skipped, as is any row missing a view.
            if (filterRow.filterRowView == null
                              || !filterRow.filterRowView.cellViews.containsKey(field) || filterRow.filterRowView.titleView2 == null
                              || filterRow.filterRowView.titleView2.getText().toString().equals(textView.getText().toString())) {
                continue;
            }

            View view = filterRow.filterRowView.cellViews.get(field);
            view.callOnClick();
        }

        updatingFilters = false;
    }
}
