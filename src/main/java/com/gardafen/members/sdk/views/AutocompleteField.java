/*
 * Form text field with a suggestion drop-down whose options come from the screen's JSON data under
 * the bound field's name, with each display text mapped to a submitted value. The constructor
 * loads the options through loadDropDownItems and wraps them in an adapter whose filter matches
 * typed text as a case-insensitive substring. It also captures the drop-down's inner PopupWindow
 * so that popup's focusability can be switched. Once the field is attached, a hidden helper view
 * in the parent routes accessibility actions to the first suggestion row. showDropDown and
 * dismissDropDown show or hide that helper, announce the drop-down state and move next-focus ids
 * between that row and nextFocusId.
 */
package com.gardafen.members.sdk.views;

import res.LayoutIds;
import res.ResourceIds;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.screens2.BaseScreen;
import app.ui.ColorUtils2;
import app.ui.FieldErrorDisplay;
import app.ui.FieldErrorState;
import app.ui.FieldView;
import app.ui.FontStyles;
import app.ui.SdkUtils;
import app.ui.Logger2;

import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutocompleteField extends androidx.appcompat.widget.AppCompatAutoCompleteTextView implements FieldView, FieldErrorDisplay {

    private final PopupWindow dropDownPopup;
    /**
     * Maps each option's display text to its value and is filled by loadDropDownItems. When the
     * map is empty, option validation is off and getFieldValue returns the raw text.
     */
    HashMap valueByText = new HashMap();
    /**
     * Found in or added to the parent by attachAccessibilityHelper; stays null until the field is
     * attached inside a ViewGroup.
     */
    private View accessibilityHelperView;
    MainActivity2 activity;
    Field boundField;
    BaseScreen formController;
    FormFieldView fieldWidget;
    /**
     * View of the first suggestion row, captured by the adapter's getView. While the drop-down
     * shows, it receives forwarded accessibility actions and Tab focus.
     */
    private View focusTarget;
    private final FieldErrorState errorHandler;
    Filter filter;
    private List dropDownItems;
    /**
     * Next-focus target restored when the drop-down closes; the constructor sets -1, which Android
     * treats as no explicit next view.
     */
    int nextFocusId;
    /**
     * Stops "Dropdown Open" from being announced on every showDropDown call until dismissDropDown
     * clears it.
     */
    private boolean dropDownOpenAnnounced;
    public OnDeactivatedListener deactivatedListener;

    public AutocompleteField(MainActivity2 activity, BaseScreen formController, Field field, FormFieldView fieldWidget) {
        super(activity);
        nextFocusId = -1;
        this.activity = activity;
        this.formController = formController;
        this.boundField = field;
        this.fieldWidget = fieldWidget;
        this.boundField.view = this;
        errorHandler = new FieldErrorState(boundField);
        // A locked field gets IME action NONE (1); any other field gets DONE (6).
        if (field.params.contains("TDFieldOptionLocked"))
            setImeOptions(1);
        else
            setImeOptions(6);
        if (field.screen != null)
            ColorUtils2.applyTint(this, field.screen.barColor);
        else
            ColorUtils2.applyTint(this, null);
        // Turns autofill off for this field (IMPORTANT_FOR_AUTOFILL_NO) on API 26 and later, where
        // the call exists.
        if (Build.VERSION.SDK_INT >= 26)
            setImportantForAutofill(2);
        setTextColor(0xff181919);
        TDFont.setFont(this, FontStyles.fieldBodyFont());
        // The threshold comes from a "threshold" action's value. An empty or non-numeric value, or
        // any other action, falls back to 3, so "5" gives 5 and "abc" gives 3.
        if (field.action != null && field.action.type.equals("threshold") && !field.action.value.isEmpty())
            try {
                setThreshold(Integer.parseInt(field.action.value));
            } catch (NumberFormatException _ex) {
                setThreshold(3);
            }
        else
            setThreshold(3);
        // A failure while reading screen_data, such as a missing key, a wrong type or an empty
        // array, is only logged and can leave the field without an adapter or filter.
        try {
            JSONArray dataArray = (JSONArray) formController.screen.data.get("screen_data");
            JSONObject jsonObject = (JSONObject) dataArray.get(0);
            // Options load only when the first screen_data object has a key equal to the field
            // name.
            if (jsonObject.has(field.name)) {
                ArrayList dropDownItemsData = loadDropDownItems(field.params.contains("TDFieldOptionSortAlphabetically"));
                setAutocompleteFieldData(dropDownItemsData);
                AutocompleteAdapter adapter = new AutocompleteAdapter(activity, LayoutIds.autocomplete_item, dropDownItemsData);
                setAdapter(adapter);
                adapter.notifyDataSetChanged();
                filter = adapter.getFilter();
                // Filters once against the current text so the visible list fits a prefilled
                // value; text shorter than the threshold leaves the list empty.
                filter.filter(getText(), this);
            }
        } catch (Exception exception) {
            Logger2.logError(this, exception.getMessage());
        }
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // With a voice assistant on, sends event type 8 (TYPE_VIEW_FOCUSED) to this field
            // after 500 ms, which sendAccessibilityEvent turns into the "Editing" announcement.
            void announceSelection() {
                if (SdkCore.isVoiceAssistantEnabled())
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            field.view.sendAccessibilityEvent(8);
                        }

                    }, 500L);
            }

            @Override
            public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
                announceSelection();
            }

            @Override
            public void onNothingSelected(AdapterView adapterview) {
                announceSelection();
            }

        });
        // The drop-down's PopupWindow is private inside AutoCompleteTextView/ListPopupWindow, so it is read via reflection
        ListPopupWindow listPopupWindow = (ListPopupWindow) com.activeandroid.util.d_2.getPrivateField(AutoCompleteTextView.class, this, "mPopup");
        dropDownPopup = (PopupWindow) com.activeandroid.util.d_2.getPrivateField(ListPopupWindow.class, listPopupWindow, "mPopup");
        if (dropDownPopup != null) {
            // Each close makes the popup non-focusable again, undoing the focusability the
            // accessibility helper turns on while it forwards an action.
            dropDownPopup.setOnDismissListener(() -> disablePopupFocus());
        }
    }

    /**
     * allItems holds the full option list used for matching, while items holds the rows shown,
     * which publishResults replaces with each filter result.
     */
    private class AutocompleteAdapter extends ArrayAdapter {

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // items becomes null after a filter run below the threshold, because
            // FilterResults.values is left unset; that counts as no rows.
            if (items == null)
                return 0;
            else
                return items.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charsequence) {
                    // Matches against the field's current lower-cased text, not the constraint
                    // argument.
                    String s = getText().toString().toLowerCase();
                    FilterResults filterresults = new FilterResults();
                    List newCollection = new ArrayList();
                    List stringsToCompare = new ArrayList();
                    // Below the threshold no result list is built, so publishResults empties the
                    // list; with threshold 3, "ab" shows nothing and "abc" filters.
                    if (s.length() >= getThreshold()) {
                        for (Iterator iterator1 = allItems.iterator(); iterator1.hasNext(); ) {
                            String s1 = (String) iterator1.next();
                            // Keeps options whose lower-case text contains the typed text and
                            // drops any whose trimmed lower-case form was already kept. Typing
                            // "plan" over "Plan A", "plan a " and "Gold" yields only "Plan A".
                            if (s1.toLowerCase().contains(s) && !stringsToCompare.contains(s1.toLowerCase().trim())) {
                                newCollection.add(s1);
                                stringsToCompare.add(s1.toLowerCase().trim());
                            }
                        }

                        filterresults.count = newCollection.size();
                        filterresults.values = newCollection;
                    }
                    return filterresults;
                }

                @Override
                protected void publishResults(CharSequence charsequence, FilterResults filterresults) {
                    items = (ArrayList) filterresults.values;
                    notifyDataSetChanged();
                }

            };
        }

        Context context;
        List<String> items;
        List allItems;
        int resourceId;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Row 0 is stored each time it is built, so focusTarget tracks the latest view for the
            // first row.
            if(position==0){
                focusTarget = v;
            }
            return v;
        }

        public AutocompleteAdapter(Context context, int resourceId, List objects) {
            super(context, resourceId, objects);
            // items is a separate copy that filtering replaces, while allItems keeps the caller's
            // full list for matching.
            items = new ArrayList(objects);
            allItems = objects;
            this.context = context;
            this.resourceId = resourceId;
        }

    }

    public static interface OnActivatedListener {
    }

    /**
     * Notified from onKeyPreIme when the Back key deactivates the field.
     */
    public static interface OnDeactivatedListener {

        public abstract void onDeactivated();

    }

    /**
     * Runs from the popup's dismiss listener, which is only installed when dropDownPopup is
     * non-null.
     */
    private void disablePopupFocus() {
        dropDownPopup.setFocusable(false);
    }

    /**
     * Returns true when no options were loaded, so fields without options pass. Otherwise the text
     * must exactly match a display text, including case and spacing.
     */
    public boolean isKnownOption() {
        if (valueByText.keySet().size() < 1)
            return true;
        else
            return valueByText.containsKey(getText().toString());
    }

    @Override
    public void reset() {
    }

    /**
     * Does nothing unless the parent is a ViewGroup. It reuses a helper with the shared id if the
     * parent already has one, otherwise it creates and adds one. The delegate is set on every
     * attach so it refers to this field.
     */
    private void attachAccessibilityHelper() {
        if(getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            accessibilityHelperView = parent.findViewById(ResourceIds.autocomplete_accessibility_helper);
            if (accessibilityHelperView == null) {
                accessibilityHelperView = createAccessibilityHelper();
                parent.addView(accessibilityHelperView);
            }
            ViewCompat.setAccessibilityDelegate(accessibilityHelperView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Marks the helper as the label for this field, so accessibility services link
                    // the two.
                    info.setLabelFor(AutocompleteField.this);
                }

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    // Makes the popup focusable before forwarding the action, so focus can move
                    // into the suggestion list; the dismiss listener reverses this.
                    if (dropDownPopup != null) {
                        dropDownPopup.setFocusable(true);
                        dropDownPopup.update(); // Ensure popup is properly focusable
                    }
                    // Forwards the action to the first suggestion row when one exists, otherwise
                    // falls back to default handling on the helper.
                    if(focusTarget != null){
                        return focusTarget.performAccessibilityAction(action, args);
                    }
                    return super.performAccessibilityAction(host, action, args);
                }
            });
        }
    }

    /**
     * The helper starts GONE; showDropDown makes it visible while suggestions are open and
     * dismissDropDown hides it again.
     */
    private View createAccessibilityHelper() {
        View helper = new View(getContext());
        helper.setLayoutParams(new ViewGroup.LayoutParams(1, 1)); // Tiny size
        helper.setId(ResourceIds.autocomplete_accessibility_helper);
        helper.setFocusable(true);
        helper.setVisibility(View.GONE);
        helper.setBackgroundColor(Color.TRANSPARENT);
        helper.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        return helper;
    }

    @Override
    public void dismissDropDown() {
        if(dropDownPopup != null) {
            View view = dropDownPopup.getContentView();
            if(view != null) {
                view.announceForAccessibility(SdkCore.config.localize("Dropdown Closed"));
            }
        }
        if(accessibilityHelperView != null)
            accessibilityHelperView.setVisibility(View.GONE);
        super.dismissDropDown();
        dropDownOpenAnnounced = false;
        setNextFocus(nextFocusId);
    }

    @Override
    public boolean isValid() {
        return fieldWidget.isFieldValid();
    }

    @Override
    public int getBottomMargin() {
        return boundField.topMargin;
    }

    @Override
    public String getFieldErrorMessage() {
        String title = SdkUtils.stripTrailingAsterisk(getField().title);
        if(getFieldValue().toString().isEmpty() && !getField().params.contains("TDFieldOptionIsOptional"))
            return SdkCore.config.localize("%s field is missing", title);
        if(getField().params.contains("TDFieldOptionValidateOptions") && !isKnownOption())
            return SdkCore.config.localize("Insurance plan not recognized. Please enter a recognized plan.");
        return null;
    }

    @Override
    public Object getFieldValue() {
        if(valueByText.size() > 0 && valueByText.containsKey(getText().toString()))
            return valueByText.get(getText().toString());
        else
            return getText();
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Action code 5 (IME_ACTION_NEXT) hands focus to the next form field before the default
        // handling runs.
        if(actionCode == 5)
            formController.focusNextField(fieldWidget);
        super.onEditorAction(actionCode);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setErrorMessage(String message) {
        errorHandler.setErrorMessage(message);
    }

    @Override
    public void setErrorStatus(boolean hasError) {
        fieldWidget.setErrorStatus(hasError);
    }

    public void setOnActivatedListener(OnActivatedListener onactivatedlistener) {
    }

    public void setOnDeactivatedListener(OnDeactivatedListener ondeactivatedlistener) {
        deactivatedListener = ondeactivatedlistener;
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
        if(dropDownPopup != null) {
            View view = dropDownPopup.getContentView();
            if(view != null && !dropDownOpenAnnounced){
                dropDownOpenAnnounced = true;
                view.announceForAccessibility(SdkCore.config.localize("Dropdown Open"));
            }
        }
        if(focusTarget != null) {
            setNextFocus(focusTarget.getId());
        }
        if(accessibilityHelperView != null)
            accessibilityHelperView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        // Done here because the helper needs the parent, which exists only once the view is
        // attached.
        super.onAttachedToWindow();
        attachAccessibilityHelper();
    }

    /**
     * Sets one target for down, right and forward navigation, and on API 26 and later for
     * keyboard-cluster navigation too.
     */
    private void setNextFocus(int id) {
        setNextFocusDownId(id);
        setNextFocusRightId(id);
        setNextFocusForwardId(id);
        if(Build.VERSION.SDK_INT >= 26)
            setNextClusterForwardId(id);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyevent) {
        if(keyevent.getKeyCode() == 61 && focusTarget != null && isPopupShowing()) {
            if(keyevent.getAction() == 1)
                focusTarget.requestFocus();
            return super.dispatchKeyEvent(keyevent);
        }
        if(formController != null && formController.onKeyEvent(fieldWidget, keyevent))
            return true;
        if(keyevent.getKeyCode() == 4) {
            setActivated(false);
            if(deactivatedListener != null)
                deactivatedListener.onDeactivated();
            activity.keyboardVisible = false;
        }
        return super.dispatchKeyEvent(keyevent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(boundField.params.contains("TDFieldOptionLocked"))
            return false;
        else
            return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus || isPopupShowing());
    }

    /**
     * Duplicate display texts keep only their first value. For example,
     * [{"text":"A","value":"1"},{"text":"A","value":"2"}] gives the list ["A"] with A mapped to 1.
     * Sorting ignores case and affects only the returned list. A JSONException stops reading and
     * returns the texts collected so far. The result is also stored as dropDownItems.
     */
    public ArrayList loadDropDownItems(boolean doSort) {
        ArrayList uniqueTextList = new ArrayList();
        try {
            JSONArray dataArray = (JSONArray) formController.screen.data.get("screen_data");
            JSONArray optionArray = ((JSONObject) dataArray.get(0)).getJSONArray(boundField.name);
            valueByText.clear();
            for (int i = 0; i < optionArray.length(); i++) {
                JSONObject option = optionArray.getJSONObject(i);
                String text = option.getString("text");
                if (!uniqueTextList.contains(text)) {
                    uniqueTextList.add(text);
                    String value = option.getString("value");
                    valueByText.put(text, value);
                }
            }
            if (doSort) {
                Collections.sort(uniqueTextList, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return a.compareToIgnoreCase(b);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAutocompleteFieldData(uniqueTextList);
        return uniqueTextList;
    }
    @Override
    public void sendAccessibilityEvent(int eventType) {
        if (SdkCore.isVoiceAssistantEnabled()) {
            String value = SdkCore.config.localize("Current value:") + " " + SdkCore.config.localize("Blank.") + " ";
            if (getText() != null && getText().toString() != null && !getText().toString().isEmpty()) {
                value = SdkCore.config.localize("Current value:") + " " + getText().toString() + ". ";
            }
            if (eventType == 32768 && SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled) {
                if (boundField != null && boundField.title != null) {
                    announceForAccessibility(boundField.title + ". " + SdkCore.config.localize("Autocomplete.") + " " + value + SdkCore.config.localize("Double tap to activate."));
                } else {
                    announceForAccessibility(SdkCore.config.localize("Autocomplete.") + " " + value + SdkCore.config.localize("Double tap to activate."));
                }

            } else if (eventType == 8) {
                announceForAccessibility(SdkCore.config.localize("Autocomplete.") + " " + value + SdkCore.config.localize("Editing. Type to filter by text."));
            }
        }
        super.sendAccessibilityEvent(eventType);
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent accessibilityevent) {
        // When accessibility focus is cleared (65536) and the popup is not focusable, the
        // drop-down closes. A popup the helper has made focusable stays open while focus moves
        // into it.
        if(accessibilityevent.getEventType() == 65536 && dropDownPopup != null && !dropDownPopup.isFocusable())
            dismissDropDown();
        super.sendAccessibilityEventUnchecked(accessibilityevent);
    }

    public List<String> getDropDownItems() {
        return dropDownItems;
    }
    private void setAutocompleteFieldData(ArrayList dropDownItems) {
        if (dropDownItems != null) {
            this.dropDownItems = dropDownItems;
        } else {
            this.dropDownItems = new ArrayList<>();
        }
    }
    @Override
    public Field getField() {
        return boundField;
    }

    @Override
    public void setFieldValue(Object obj) {
    }
}
