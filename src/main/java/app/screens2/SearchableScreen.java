/*
 * Screen with a search field and a results ListView added below it in the search container. The
 * search field is the first field whose params contain "TDFieldOptionSearch" and whose view is a
 * FormFieldView. Typing runs textWatcher, which activates the field, clears selectedData and calls
 * onFilterChanged. Activating posts showResults, which makes the list visible and adds
 * layoutListener; on the next layout change that listener hides the views after the field, scrolls
 * the field to the top and sizes the list to the remaining height. Selecting an item stores its
 * JSON for fillRequestParams and calls openResults, which scrolls back, fades the list out and
 * hides it.
 */
package app.screens2;

import resources.ColorIds;
import resources.DimenIds;
import resources.LayoutIds;
import resources.ResourceIds;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.SdkUtils;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.RequestParams;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.views.DividerView;
import com.gardafen.members.sdk.views.FormFieldView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class SearchableScreen extends BaseScreen {

    // attributes
    protected ArrayList items = new ArrayList();
    /**
     * Item JSON from the last selection; any typed change sets it to null, and fillRequestParams
     * adds it only when set.
     */
    protected JSONObject selectedData;
    /**
     * Set in onScreenSet and replaced by setActiveField, so a field activated later becomes the
     * searched one.
     */
    protected FormFieldView searchField;

    // controls
    private ListView resultsList;
    /**
     * Found by id searchContainer inside scrollView; the results list is appended as its last
     * child.
     */
    private LinearLayout container;

    // appearance properties
    private boolean animating;
    /**
     * Height and scroll position at the last handled layout change; layoutListener skips a change
     * when both still match.
     */
    private int resultsHeight;
    private int scrollOffset;

    // search adapter
    public ArrayAdapter resultsAdapter;

    /** Listen for search text changes */
    protected TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing while the list is hidden activates the field; setActiveField calls
            // onFilterChanged("") and the line below then calls it again with the typed text, so
            // the typed text is the last filter applied.
            if (!isResultsVisible())
                setActiveField(searchField);
            selectedData = null;
            onFilterChanged(s.toString());
        }
    };

    /** Responds to layout changes */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {

        // Posted by onLayoutChange rather than called inline; it scrolls to the offset from
        // computeOffsetAbove and sets the list height from computeAvailableHeight.
        private void applyLayout()
        {
            // scroll view to place search field at the top of the screen
            scrollView.scrollTo(0, computeOffsetAbove());

            // modify results list height to fill available space
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultsList.getLayoutParams();
            // E.g. a field bottom at 400 px on screen and a contentView bottom at 1600 px give a
            // list 1200 px high.
            params.height = computeAvailableHeight();
            resultsList.setLayoutParams(params);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
           {
            // Returns when nothing has changed since the last handled call, so repeated layout
            // passes do not redo the work.
            if (resultsHeight == v.getHeight() && scrollOffset == scrollView.getScrollY())
                return;

            resultsHeight = v.getHeight();
            scrollOffset = scrollView.getScrollY();

            // Hides each view after the search field except DividerViews; the results list is
            // itself a DividerView, so it stays visible.
            int indexOfSearch = container.indexOfChild(searchField);
            for (int i = indexOfSearch + 1; i < container.getChildCount(); i++)
            {
                View child = container.getChildAt(i);
                if (child instanceof DividerView)
                    continue;
                child.setVisibility(View.GONE);
            }

            activity.getMainHandler().post(() -> applyLayout());

            // Touch scrolling stays off while results show; openResults turns it back on.
            scrollView.disableTouch();

            // The list starts at alpha 0 in createResultsList, and the close animation ends at 0,
            // so alpha is reset here.
            resultsList.setAlpha(1.0f);
        }
    };

    /**
     * Attaches the search listeners to the given FormFieldView
     *
     * @param f the FormFieldView to attach the listeners to
     */
    private void bindField(FormFieldView f)
    {
        if (f.getEditText() != null)
            f.getEditText().addTextChangedListener(textWatcher);

        // listen for keyboard action buttons
        attachEditAction(f);

        // Deactivating the field runs onFieldDeactivated, which detaches layoutListener and closes
        // the results.
        f.setOnDeactivatedListener(this::onFieldDeactivated);
    }

    /**
     * Closes the results list, scrolling back and fading the other views in
     * */
    protected void openResults()
    {
        // Reset before the animating check, even on duplicate calls, so the next layout change is
        // not skipped as unchanged.
        resultsHeight = 0;

        // ignore duplicate calls
        if (animating)
            return;

        dismissEditor();

        scrollView.enableTouch();

        // Sums the heights of all children above the search field to find how far the view is
        // scrolled.
        int viewportOffset = 0;
        int start = container.indexOfChild(searchField);

        for(int i = 0; i < start; i+=1)
        {
            View child = container.getChildAt(i);
            viewportOffset += child.getHeight();
        }

        searchField.setEditTextActionListener(null);

        searchField.requestFocus();

        attachEditAction(searchField);

        for (int i = container.indexOfChild(searchField) + 1; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != null && !(child instanceof DividerView))
                child.setVisibility(View.VISIBLE);
        }

        int vPadding = 0;
        vPadding = activity.getDimen(DimenIds.searchTopPadding);
        // E.g. views above summing to 600 px with a 40 px padding give a scroll distance of 560
        // px.
        viewportOffset -= vPadding; // subtract padding

        final int scrollDistance = viewportOffset;
        // The animator runs from 100 to 0, so over 250 ms the scroll goes from scrollRatio*100,
        // the full distance, down to 0, and the list alpha goes from 1 to 0.
        final float scrollRatio = scrollDistance / 100f;

        ValueAnimator moveAnimation = ValueAnimator.ofFloat(100f, 0f);

        moveAnimation.setDuration(250);
        moveAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percentComplete = (float) animation.getAnimatedValue();

                scrollView.scrollTo(0, Math.round(scrollRatio * percentComplete));

                resultsList.setAlpha((percentComplete / 100f));

                // fade in unrelated views
                int idx = container.indexOfChild(resultsList);
                for (int i = idx + 1; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    child.setAlpha(1.0f - (percentComplete / 100f));
                }
            }
        });

        moveAnimation.start();
        // While animating is true, openResults and setActiveField return early; onAnimationEnd
        // clears the flag and hides the list, so showResults must make it visible again.
        animating = true;
        moveAnimation.addListener(new ValueAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                resultsList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Selects the item at the given index position in the list and closes the results
     *
     * @param index the index of the item to be selected
     */
    public void selectItem(int index)
    {
        // setFieldText detaches textWatcher around the change, so the selected text does not clear
        // selectedData or refilter.
        setFieldText(getItemText(index));
        dismissEditor();
        // Throws if the index is outside items.
        selectedData = (JSONObject)items.get(index);
        openResults();
    }

    /**
     * Returns the display text of the item at the given index position in the list
     *
     * @param index the index of the item
     * @return the text of the item in the results list
     */
    public abstract String getItemText(int index);

    /**
     * Invoked after the text written in the search field has changed
     *
     * @param newValue the new search query in the search field
     */
    public void onFilterChanged(String newValue)
    {
        // The base version only detaches layoutListener, so layout handling stops until
        // showResults attaches it again.
        scrollView.removeOnLayoutChangeListener(layoutListener);
    }

    /**
     * Sets the search field decorated text field
     *
     * @param decoratedText the string builder with the decorated text
     */
    protected void setDecoratedText(SpannableStringBuilder decoratedText) {
        // Detaches textWatcher around the update so the decoration is not taken as typed input.
        if (searchField != null && searchField.getEditText() != null) {
            searchField.getEditText().removeTextChangedListener(textWatcher);
            searchField.setDecoratedText(decoratedText);
            searchField.getEditText().addTextChangedListener(textWatcher);
        }
    }

    /**
     * Sets the search field text field
     *
     * @param newValue the new text
     */
    protected void setFieldText(String newValue)
    {
        if (searchField != null && searchField.getEditText() != null) {
            searchField.getEditText().removeTextChangedListener(textWatcher);
            searchField.setTextValue(newValue);
            searchField.getEditText().addTextChangedListener(textWatcher);
        }
    }

    /**
     * Handles the edit text action of the given field
     *
     * @param f field through which the action was triggered
     */
    private void onEditAction(FormFieldView f)
    {
        setActiveField(f);
    }

    private boolean onResultKey(View v, int keyCode, KeyEvent event){
        // Enter or Space with no modifiers is consumed on both key down and key up, but an item is
        // selected only on key up with a selected row, so one press selects once.
        if(event.hasNoModifiers() && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE)){
            int position = resultsList.getSelectedItemPosition();
            if(event.getAction() == KeyEvent.ACTION_UP && position != ListView.INVALID_POSITION) {
                SdkUtils.hideKeyboard(activity);
                selectItem(position);
            }
            return true;
        }
        return false;
    }

    private boolean isResultsVisible()
    {
        return resultsList.getVisibility() == View.VISIBLE;
    }

    private void onFieldActivated(Field f)
    {
        // The cast needs a FormFieldView; onFieldsUpdated checks this before it posts the call.
        FormFieldView v = (FormFieldView)f.view;
        bindField(v);
    }

    private int computeAvailableHeight()
    {
        int[] viewportPos = new int[2];
        int[] scrollPos = new int[2];
        // Both positions are screen coordinates, so the difference does not depend on the scroll
        // position.
        searchField.getLocationOnScreen(viewportPos);
        int viewportBottom = viewportPos[1] + searchField.getHeight();
        contentView.getLocationOnScreen(scrollPos);
        int scrollBottom = scrollPos[1] + contentView.getHeight();
        return scrollBottom - viewportBottom;
    }

    private int computeOffsetAbove()
    {
        int viewportOffset = 0;
        int start = container.indexOfChild(searchField);

        // A field that is not in the container gives no scroll.
        if (start == -1)
            return 0;

        // Walks from the field back to the first child. The field adds only its top margin; each
        // earlier child adds its top margin, measured height and bottom margin. DividerViews and
        // children without margin params are skipped. E.g. a 200 px child with 10 px margins above
        // a field with a 16 px top margin gives 10+200+10+16 = 236.
        for(int i = start; i >= 0; i -= 1)
        {
            View child = container.getChildAt(i);

            if (child == null)
                continue;

            if (!(child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
                continue;

            if (child instanceof DividerView)
                continue;

            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
            int offset = i == start ? mParams.topMargin : mParams.bottomMargin + child.getMeasuredHeight() + mParams.topMargin;
            viewportOffset += offset;
        }
        return viewportOffset;
    }

    private void attachEditAction(final FormFieldView f)
    {
        final SearchableScreen self = this;

        // Pressing the keyboard action button makes this field the active, searched field.
        f.setEditTextActionListener(() -> self.onEditAction(f));
    }

    private void showResults()
    {
        resultsList.setVisibility(View.VISIBLE);
        // Adding the listener here is what triggers the hide-and-resize pass on the next layout
        // change.
        scrollView.addOnLayoutChangeListener(layoutListener);
        resultsList.announceForAccessibility(SdkCore.config.localize("Results shown. Type to filter by text. Swipe right to select option."));
    }

    /** The field's options show: it becomes the searched field and its results open. */
    protected void openFieldOptions(Field f)
    {
        setActiveField((FormFieldView) f.view);
    }

    private void setActiveField(FormFieldView f)
    {
        this.searchField = f;
        onFilterChanged("");
        // During the close animation the field still becomes active and the filter resets, but the
        // results are not shown again.
        if (animating)
            return;

        final SearchableScreen self = this;
        // Posted, so showResults runs after the current call returns rather than inside the text
        // watcher.
        activity.getMainHandler().post(() -> self.showResults());
    }

    /**
     * Resets the search field status if the results are in touch mode
     */
    protected void dismissEditor()
    {
        // The status is reset only in touch mode; with key navigation the field keeps its status.
        if (resultsList.isInTouchMode())
            searchField.setDefaultStatus();
    }

    private void createResultsList()
    {
        // A DividerView serves as the list, so the loops that skip DividerViews never hide it.
        resultsList = new DividerView(activity);
        // Height stays 0 until applyLayout sets it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

        int leftMargin = activity.getDimen(DimenIds.resultsHorizontalMargin);
        // A negative top margin pulls the list up by resultsTopOffset so it overlaps the bottom of
        // the field.
        int topMargin = -activity.getDimen(DimenIds.resultsTopOffset);

        params.topMargin = topMargin;
        params.leftMargin = leftMargin;
        params.rightMargin = leftMargin;

        resultsList.setLayoutParams(params);
        resultsList.setAlpha(0f);

        // hardware layer for the alpha animation
        int layerType = 2; // LAYER_TYPE_HARDWARE
        resultsList.setLayerType(layerType, null);

        resultsList.setDividerHeight(0);
        resultsList.setVisibility(View.GONE);
        resultsList.setBackgroundColor(Color.WHITE);

        container.addView(resultsList);
        // ArrayAdapter wraps the same items list, so changes to items show once the adapter is
        // notified.
        resultsList.setAdapter(resultsAdapter);

        final SearchableScreen self = this;
        resultsList.setOnKeyListener((v, keyCode, event) -> {

            return self.onResultKey(v, keyCode, event);
        });
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);

        // Created before the field lookup; with no search field, setup stops at the return below
        // and neither container nor resultsList is created.
        resultsAdapter = new ResultsAdapter(activity, LayoutIds.searchResultItem, items);

        // search for search field
        for(Field field : screen.fields)
        {
            if (!field.params.contains("TDFieldOptionSearch"))
                continue;

            View v = field.view;
            if (v instanceof FormFieldView)
            {
                searchField = (FormFieldView)v;
                break;
            }
        }

        if (searchField == null)
            return;

        container = (LinearLayout) scrollView.findViewById(ResourceIds.searchContainer);
        bindField(searchField);
        createResultsList();
    }

    @Override
    public void onFieldsUpdated(List fields) {
        super.onFieldsUpdated(fields);
        // scan for search fields
        for (Field f : (List<Field>)fields) {

            if (!f.params.contains("TDFieldOptionSearch"))
                continue;

            if (!(f.view instanceof FormFieldView))
                continue;

            final SearchableScreen self = this;
            // Each matching field gets its own posted task that binds its view through
            // onFieldActivated.
            activity.getMainHandler().post(() -> self.onFieldActivated(f));
        }
    }

    @Override
    public void onFieldDeactivated() {
        scrollView.removeOnLayoutChangeListener(layoutListener);
        openResults();
    }

    @Override
    public void fillRequestParams(RequestParams params) {
        super.fillRequestParams(params);
        // The selected item's JSON entries are added on top of the base screen's params.
        if (selectedData != null)
            params.addParams(selectedData);
    }

    private class ResultsAdapter extends ArrayAdapter {

        Context context;
        int layoutRes;
        ArrayList items;

        public ResultsAdapter(Context context, int resource, ArrayList objects) {
            super(context, resource, objects);

            layoutRes = resource;
            this.context = context;
            items = objects;
        }

        private void onItemClicked(int index, View v)
        {
            SdkUtils.hideKeyboard(activity);
            selectItem(index);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View itemView;
            ViewHolder viewHolder;

            // Inflates a row and builds a ViewHolder only when no recycled view is given; a
            // recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                Activity activity = (Activity) context;
                LayoutInflater inflater = activity.getLayoutInflater();
                itemView = inflater.inflate(layoutRes, parent, false);
                itemView.setFocusable(false);

                viewHolder = new ViewHolder();
                viewHolder.label = (TextView)itemView.findViewById(ResourceIds.resultText);
                viewHolder.label.setFocusable(false);

                itemView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
                itemView = convertView;
            }

            String itemText = getItemText(position);

            viewHolder.label.setText(itemText);
            // The content description is set only when SdkCore.enabled is true.
            if (SdkCore.enabled)
                viewHolder.label.setContentDescription("_SearchResultsTableViewCell_" + itemText);

            // matches treats the localized text as a regular expression and needs a full match.
            // Colors are set on every call, because rows are reused.
            if (itemText != null && itemText.matches(SdkCore.config.localize("Current Location")))
                viewHolder.label.setTextColor(activity.getResources().getColor(ColorIds.highlightText));
            else
                viewHolder.label.setTextColor(activity.getResources().getColor(ColorIds.defaultText));

            final ResultsAdapter self = this;

            // The click listener is set again on each bind, so a reused row selects its current
            // position.
            itemView.setOnClickListener(v -> self.onItemClicked(position, v));

            return itemView;
        }

        class ViewHolder
        {
            TextView label;
        }
    }
}
