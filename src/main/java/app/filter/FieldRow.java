/*
 * Shows a record as a header line followed by detail title/value pairs, and places every child by
 * hand. The constructor inflates the header as child 0, then bindData reads a JSON field_data
 * object. For each detail it appends a title view, a value view and, for details that are not
 * full-line, an invisible divider. onMeasure walks the children in that fixed order, either
 * stacking pairs or placing a split pair beside the previous one when it fits, and stores each
 * rectangle in a BoundsTag attached as a view tag. onLayout then applies the stored rectangles.
 */
package app.filter;

import res.DimenIds;
import res.LayoutIds;
import res.ColorIds;
import res.ResourceIds;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldData;
import com.gardafen.members.sdk.data.Link;
import com.gardafen.members.sdk.data.MessageDetail;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;
import com.gardafen.members.sdk.views.rows.TableRow;

import app.screens.TableScreen;

import java.util.ArrayList;

import app.screens2.BaseScreen;

import org.json.JSONObject;

import app.ui.TypefaceSpan;
import app.ui.FieldView;
import app.ui.FontStyles;
import app.ui.ColorUtils2;

public final class FieldRow extends TableRow {

    private Field field;
    private MainActivity activity;
    public TDTextView headerView;

    /**
     * Field initializers run after the superclass constructor, so resources are available. For
     * example, a side padding of 15 px gives a halfPadding of 8.
     */
    private final int sidePadding = this.getResources().getDimensionPixelSize(DimenIds.rowSidePadding);
    private final int halfPadding = Math.round((float)sidePadding / 2);
    private final int dividerWidth = this.getResources().getDimensionPixelSize(DimenIds.separatorSize);

    // Child bounds computed in onMeasure and applied in onLayout.
    class BoundsTag {

        int left;
        int top;
        int right;
        int bottom;

        public void setBounds(int left, int top, int right, int bottom)
        {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    private TableScreen screenContext;

    public FieldRow(MainActivity activity, Field field, TableScreen screenContext)
    {
        super(activity);
        this.activity = activity;
        this.field = field;
        // Links the data back to this view.
        field.view = this;
        this.screenContext = screenContext;
        // setupViews must run first because it sets rowContainer, which bindData searches for the
        // header text.
        setupViews();
        bindData();
    }


    protected void bindData()
    {
        headerView = (TDTextView) rowContainer.findViewById(ResourceIds.headerText);
        // Only a JSONObject under field_data is bound. Anything else leaves the header text and
        // details unset.
        Object fieldObject = field.data.get("field_data");

        if (fieldObject != null && fieldObject instanceof JSONObject){

            FieldData data = new FieldData((JSONObject)fieldObject, field);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The header text is title, a space, then subtitle. The typeface span ends where the
            // subtitle first occurs, and the color span runs from there to the end. Example:
            // Dental and Plan A give "Dental Plan A", with the typeface on 0..7 and the color on
            // 7..13.
            ssb.append(data.headerTitle);
            ssb.append(" ");
            ssb.append(data.headerSubtitle);
            ssb.setSpan(new TypefaceSpan(FontStyles.fieldHeaderFont().getTypeface()), 0,
                    ssb.toString().indexOf(data.headerSubtitle), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (!data.headerSubtitle.isEmpty()) {
                ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ColorIds.headerSubtitle)),
                        ssb.toString().indexOf(data.headerSubtitle), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            headerView.setText(ssb);
            setupDetailViews(data);
        }
    }

    /**
     * Reapplies the header font and refreshes any child that is a FieldView.
     */
    @Override
    public void applyFonts() {

        if (headerView != null)
            TDFont.setFont(headerView, FontStyles.fieldHeaderFont());

        // Apply fonts to field table rows.
        for (int i = 0; i < this.getChildCount(); i++) {

            View child = this.getChildAt(i);

            if (child instanceof FieldView)
                ((FieldView)child).refresh();
        }

    }

    private void setupDetailViews(FieldData data)
    {
        // For each detail the child order is title, value, then a divider only for non-full-line
        // details. onMeasure depends on this order.
        if (data != null && data.details != null && data.details.size() > 0){
            for (int i = 0; i < data.details.size(); i++) {
                MessageDetail detail = data.details.get(i);
                addTitleView(detail, i);
                addFieldView(detail, data.field.screen);

                if (!detail.isFullLine)
                    addDivider();
            }
        }
        else
        {
            // With no details, the header's bottom padding is set to zero.
            headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(),
                    headerView.getPaddingRight(), 0);
        }
    }


    private void addFieldView(MessageDetail detail, Screen screen)
    {
        // A new Field is built for each detail to back the value view. Its links are re-pointed at
        // it, its title falls back to a single space when empty, and its name comes from
        // detailName.
        Field field = new Field();
        field.links = detail.links;
        field.screen = screen;
        field.name = detailName(detail);
        field.title = (detail.value != null && !detail.value.isEmpty() ?  detail.value : " ");
        field.params = new ArrayList<>();

        if (detail.links.size() > 0) {
            for (Link link : field.links)
                link.field = field;
        }

        field.topMargin = 1;
        BaseScreen baseScreen = screenContext;
        FormTextLabelTextView tv = new FormTextLabelTextView(baseScreen.activity, field, baseScreen);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = sidePadding;
        params.rightMargin = sidePadding;
        tv.setLayoutParams(params);
        tv.setTypeface(FontStyles.detailFont().getTypeface());

        // Split details show one line so that pairs can sit side by side. Full-line values allow
        // up to 500 lines.
        if (!detail.isFullLine())
            tv.setMaxLines(1);
        else
            tv.setMaxLines(500);

        setLayoutParamsTag(tv);
        addView(tv);
    }

    private void addDivider()
    {

        View divider = new View(activity);
        // Dividers start invisible. onMeasure shows one only when the next pair is placed beside
        // it.
        divider.setVisibility(View.INVISIBLE);
        divider.setBackgroundColor(this.getResources().getColor(ColorIds.separator));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dividerWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(params);
        // Marks this child so onMeasure can tell that a split pair comes just before a title.
        divider.setTag(ResourceIds.dividerTag, true);

        setLayoutParamsTag(divider);
        addView(divider);
    }

    private void addTitleView(MessageDetail detail, int index)
    {
        FormTextLabelTextView tv = new FormTextLabelTextView(screenContext.activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = sidePadding;
        params.leftMargin = sidePadding;
        params.topMargin = halfPadding;
        tv.setLayoutParams(params);

        tv.setText((detail.title != null && !detail.title.isEmpty() ?  detail.title : " "));
        tv.setTypeface(FontStyles.detailFont().getTypeface());
        tv.setTextColor(ColorUtils2.parseColor(activity, "darkGray"));
        tv.setMaxLines(1);
        // onMeasure reads this tag to decide whether the pair may share a row with the previous
        // one.
        tv.setTag(ResourceIds.fullLineTag, detail.isFullLine);

        setLayoutParamsTag(tv);

        addView(tv);
    }

    private void setupViews()
    {
        addHeaderView();
    }


    /**
     * Lowercases the title and replaces spaces with underscores: "Member ID" becomes "member_id",
     * and a null title gives "_".
     */
    private String detailName(MessageDetail detail)
    {
        // A null title is replaced by a space here, as in addTitleView.
        return (detail.title != null ? detail.title : " ").toLowerCase().replace(' ', '_');
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Relies on the superclass pass having measured every child, because their measured sizes
        // are read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // From here on, headerHeight serves as the running bottom of the last placed pair.
        int headerHeight = rowContainer.getMeasuredHeight();
        int headerWidth = rowContainer.getMeasuredWidth();
        setBounds(rowContainer, 0, 0, headerWidth, headerHeight);
        View lastView = null;

        // Walks pairs starting at child 1, with the title at i and the value at i+1. After a split
        // pair, the extra ++i skips its divider, so the next title is found at i+3.
        for (int i = 1; i < this.getChildCount(); i+=2) {


            View titleView = this.getChildAt(i);
            RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            lastView = this.getChildAt(i + 1);
            RelativeLayout.LayoutParams fvParams = (RelativeLayout.LayoutParams) lastView.getLayoutParams();

            Object tag = titleView.getTag(ResourceIds.fullLineTag);
            // A missing tag counts as full-line, which stacks the pair.
            boolean fullLine = tag == null ? true : (boolean)tag;
            boolean splitLine = !fullLine && this.getChildCount() - 3 >= 0;

            // A pair may go beside the previous one only if it is split, is not the first pair,
            // and the child just before its title is the previous pair's divider.
            boolean newRow = splitLine && i != 1 && getChildAt(i - 1).getTag(ResourceIds.dividerTag) != null;

            int bottom;
            int top;
            int leftMargin;

            if (newRow)
            {

                // Fit test: the wider of title and value, plus the previous pair's right edge,
                // plus padding on both sides. For example, edge 166, width 120 and padding 16 give
                // 166+120+32 = 318, which fits a 360 px row.
                final int tvVals = Math.max(titleView.getMeasuredWidth(), lastView.getMeasuredWidth());
                final int maxFvRight = getMaxRightEdge(i);

                final int rightEdge = tvVals + maxFvRight;
                final int rowRight = rightEdge + sidePadding * 2;

                newRow = rowRight <= totalWidth;
            }

            if (newRow)
            {
                // Beside placement: the top aligns with the previous title at i-3, and the left
                // edge starts past the previous pair's right edge plus the title's left margin.
                // The value sits under the title at the same left edge.
                top  = getBoundsTop(getChildAt(i-3));
                bottom = top + titleView.getMeasuredHeight();
                leftMargin = getMaxRightEdge(i) + tvParams.leftMargin;
                setBounds(titleView, leftMargin, top, leftMargin + titleView.getMeasuredWidth(), bottom);

                // Offset again to put the field view below the title view.
                top = bottom;
                bottom += lastView.getMeasuredHeight();

                final RelativeLayout.LayoutParams fvParams2 = (RelativeLayout.LayoutParams) lastView.getLayoutParams();
                top += fvParams2.topMargin;
                bottom += fvParams2.topMargin;

                // Use same left margin as title view.
                setBounds(lastView, leftMargin, top, leftMargin + lastView.getMeasuredWidth(), bottom);
                // Shows the divider that separates the previous pair from this one.
                this.getChildAt(i-1).setVisibility(View.VISIBLE);

            }
            else{

                // Put the title view below the previous row.
                top  = headerHeight + tvParams.topMargin;
                bottom = top + titleView.getMeasuredHeight();
                leftMargin = tvParams.leftMargin;
                setBounds(titleView, leftMargin, top, leftMargin + titleView.getMeasuredWidth(), bottom);

                // Put the field view below the title view.
                top = headerHeight;
                top += titleView.getMeasuredHeight() + tvParams.topMargin;
                bottom = top + lastView.getMeasuredHeight();

                top += fvParams.topMargin;
                bottom += fvParams.topMargin;

                leftMargin = fvParams.leftMargin;
                setBounds(lastView, leftMargin, top, leftMargin + lastView.getMeasuredWidth(), bottom);

            }

            // The next stacked pair starts below this value view's bottom.
            headerHeight = bottom;

            if (splitLine)
            {
                // The divider after this split pair is hidden and placed at the pair's right edge,
                // spanning from the title's top to the value's bottom. getMaxRightEdge(i + 3)
                // reads children i+1 and i, which are this pair. The divider becomes visible only
                // if the next pair is placed beside it.
                View divider = this.getChildAt(i + 2);
                divider.setVisibility(View.INVISIBLE);
                final int dividerStart = getMaxRightEdge(i + 3);

                int dividerTop = getBoundsTop(getChildAt(i));
                int dividerBottom = getBoundsBottom(getChildAt(i+1));

                setBounds(divider, dividerStart, dividerTop, dividerStart + dividerWidth, dividerBottom);
                ++i;
            }
        }

        // The height becomes the last value's bottom plus the side padding. With no details, the
        // superclass measurement stands.
        if (lastView != null)
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getBoundsBottom(lastView) + sidePadding);
    }

    /**
     * Silently does nothing for a view without a BoundsTag. The getters below return 0 for such
     * views.
     */
    private static void setBounds(View view, int left, int top, int right, int bottom)
    {
        Object tag = view.getTag(ResourceIds.boundsTag);

        if (!(tag instanceof BoundsTag))
            return;

        ((BoundsTag)tag).setBounds(left, top, right, bottom);
    }

    private static int getBoundsRight(View view)
    {
        Object tag = view.getTag(ResourceIds.boundsTag);

        if (!(tag instanceof BoundsTag))
            return 0;

        return ((BoundsTag)tag).right;
    }

    private static int getBoundsTop(View view)
    {
        Object tag = view.getTag(ResourceIds.boundsTag);

        if (!(tag instanceof BoundsTag))
            return 0;

        return ((BoundsTag)tag).top;
    }

    private static int getBoundsBottom(View view)
    {
        Object tag = view.getTag(ResourceIds.boundsTag);

        if (!(tag instanceof BoundsTag))
            return 0;

        return ((BoundsTag)tag).bottom;
    }

    /**
     * index is a title's position, so index-2 is the previous value and index-3 the previous
     * title. Returns the larger of their right bounds, each plus its right margin.
     */
    private int getMaxRightEdge(int index)
    {
        View fv1 = this.getChildAt(index - 2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fv1.getLayoutParams();
        final int coordsR1 = getBoundsRight(fv1) + params.rightMargin;

        View fv2 = this.getChildAt(index - 3);
        params = (RelativeLayout.LayoutParams) fv2.getLayoutParams();
        final int coordsR2 = getBoundsRight(fv2) + params.rightMargin;

        // Return the max value.
        return coordsR2 > coordsR1 ? coordsR2 : coordsR1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Bounds computed in onMeasure are applied to the children on every layout pass.

        // Update the view's left/right/top/bottom.
        for (int i = 0; i < this.getChildCount(); i++) {

            View child = this.getChildAt(i);
            applyBounds(child);
        }

    }

    /**
     * Views without a BoundsTag are not laid out here.
     */
    private static void applyBounds(View view)
    {
        Object tag = view.getTag(ResourceIds.boundsTag);

        if (!(tag instanceof BoundsTag))
            return;


        BoundsTag bounds = ((BoundsTag)tag);
        view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void setLayoutParamsTag(View view)
    {
        view.setTag(ResourceIds.boundsTag, new BoundsTag());
    }

    private void addHeaderView()
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated frame becomes child 0 and rowContainer. onMeasure places it at the origin
        // at its measured size.
        TableRow frame = (TableRow) inflater.inflate(LayoutIds.fieldRowHeader, null);
        // The frame's bottom padding is set to zero, and the frame and the row share the same
        // background color.
        frame.setPadding(frame.getPaddingLeft(), frame.getPaddingTop(), frame.getPaddingRight(), 0);
        final int headerColor = ColorUtils2.parseColor(activity, "messageCellGray");
        frame.setBackgroundColor(headerColor);
        this.setBackgroundColor(headerColor);
        rowContainer = frame;
        setLayoutParamsTag(frame);
        this.addView(frame);

    }


}
