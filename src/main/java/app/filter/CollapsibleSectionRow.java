/*
 * Shows a section of table rows under a tappable header and animates the row's height between a
 * header-only state and a state that shows every child row, turning an arrow to match. The
 * constructor builds the header and a content column of child rows, with each row's class chosen
 * by its data type, and adds their measured heights into the open height. onMeasure then forces
 * the row to whatever height the animation last wrote. While the section is open, the row
 * registers a listener with the nearest enclosing ScreenScrollView, and that listener's callback
 * translates the header so it stays at the scroll view's top until the section's end pushes it
 * away.
 */
package app.filter;

import res.DimenIds;
import res.DrawableIds;
import res.ColorIds;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.FilterTableRowData;
import com.gardafen.members.sdk.data.rows.ProviderTableRowData;
import com.gardafen.members.sdk.data.rows.SectionTableRowData;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.ScreenScrollView;
import com.gardafen.members.sdk.views.rows.TableRow;
import com.gardafen.members.sdk.views.rows.PharmacyTableRow;
import com.gardafen.members.sdk.views.rows.MessageTableRow;
import com.gardafen.members.sdk.views.rows.ActionTableRow;
import com.gardafen.members.sdk.views.Dismissible;

import app.screens.TableScreen;

import app.ui.FontStyles;
import app.ui.Logger2;

public final class CollapsibleSectionRow
        extends com.gardafen.members.sdk.views.rows.TableRow {

    // region Fields

    private SectionTableRowData sectionData;
    public TextView titleView3;
    /**
     * Header arrow. Its rotation is 180 when closed and 0 when open, and the animations move it
     * between the two.
     */
    private ImageView arrowView;

    private Context context;
    private TableScreen screenContext;

    /**
     * Set to true when the opening animation ends, or at construction when the data starts open.
     * Set to false when the closing animation ends, so during an animation it still shows the
     * starting state.
     */
    private boolean expanded;
    private float density;

    private LinearLayout parentLayout;
    private RelativeLayout headerLayout;
    private LinearLayout contentLayout;

    /**
     * Nearest ScreenScrollView ancestor. It is found by walking the parents on first need and then
     * cached.
     */
    private ScreenScrollView scrollView;

    /**
     * This is static, so every instance shares it, and each constructor recomputes it as 55 dp in
     * pixels (110 px at density 2). It is both the closed height and the title's height.
     */
    private static int collapsedHeight;

    /**
     * Open height. It starts at collapsedHeight, and buildContent adds each child row's measured
     * height plus one separator per row.
     */
    private int expandedHeight;
    /**
     * Height that onMeasure forces. The animators set it on every frame.
     */
    private int currentHeight;
    /**
     * collapsedHeight plus the separator thickness, i.e. the header including its bottom line. It
     * is also the content column's top margin.
     */
    private int headerHeight;
    /**
     * Added to each child's index so that numbering continues from the rows before this section.
     */
    private int rowIndexOffset;

    /**
     * Makes collapse and expand ignore a tap while an animation is running.
     */
    private boolean animating;

    /**
     * Width at the previous layout. It stays 0 until the first layout, which lets onLayout skip
     * that first pass.
     */
    private int lastWidth;

    // endregion

    // region Constructor

    public CollapsibleSectionRow(
            MainActivity context,
            SectionTableRowData sectionTableRowData,
            TableScreen screenContext,
            LinearLayout parentLayout,
            int rowIndexOffset) {

        super(context);

        this.density = getResources().getDisplayMetrics().density;

        CollapsibleSectionRow.collapsedHeight = Math.round(55 * density);
        // Until content is built, both heights equal the closed height. An instance that returns
        // early below therefore measures as a bare 55 dp row.
        expandedHeight = currentHeight = collapsedHeight;

        // With missing data, construction stops here, and no header, content or context is set.
        if (sectionTableRowData == null || sectionTableRowData.rawData == null)
            return;

        this.context = context;

        // The collapsible header includes a bottom line so add the line height to the collapsed height.
        headerHeight = collapsedHeight + context.getResources().getDimensionPixelSize(DimenIds.separatorSize);
        // These fields and headerHeight must be set before setHeaderView and buildContent, because
        // both read them.
        this.sectionData = sectionTableRowData;
        this.screenContext = screenContext;
        this.parentLayout = parentLayout;
        this.rowIndexOffset = rowIndexOffset;

        rowContainer = this;

        setHeaderView(context);
        buildContent();

        // The content column was added first and the header is added after it, so the header is
        // the later child and draws above any content it overlaps while translated.
        addView(headerLayout);
        populateSection();

        // Data marked as open starts at full height without animating, and the arrow is set to 0
        // to match.
        if (sectionTableRowData.expanded)
        {
            expanded = true;
            currentHeight = expandedHeight;
            arrowView.setRotation(0);

        }
    }

    // endregion

    // region Overridden methods

    protected void populateSection() {

        // Setup click action.
        setRowClickAction(screenContext, sectionData, this);

        // Setup background color.
        applyBackground(screenContext, sectionData, rowIndexOffset);

        addRowView(screenContext, sectionData, rowIndexOffset, parentLayout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reposition the header when the width changes after the first layout.
        int currentWidth = this.getWidth();

        // Any width change after the first layout re-runs the header positioning. The first layout
        // only records the width.
        if (currentWidth != lastWidth)
        {
            if (lastWidth != 0)
                scrollListener.dismiss();

            lastWidth = currentWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Ignore the given height spec. The height is exactly
        // what's stored in currentHeight.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.EXACTLY);
        // Because the height is forced, the content column placed below the header shows only as
        // far down as currentHeight reaches.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // endregion

    // region Animation Callbacks

    private void collapse()
    {
        // Despite its name, this opens the section: it animates from the closed height to the open
        // height. It runs only when the section is closed and idle.
        if (!expanded && !animating)
        {
            // The scroll view is looked up and cached on the first opening. Registering the
            // listener makes the header positioning run only while the section is open.
            if (scrollView == null)
                scrollView = findScrollView(getParent());

            if (scrollView != null)
                scrollView.addScrollListener(scrollListener);

            // Example: closed 110 px to open 272 px over 250 ms. onCollapseUpdate writes each
            // value to currentHeight and turns the arrow from 180 toward 0.
            ValueAnimator heightAnimator = ValueAnimator.ofFloat(collapsedHeight, expandedHeight);
            heightAnimator.setDuration(250);

            heightAnimator.addUpdateListener(animation -> this.onCollapseUpdate(animation));
            // The flag is set before start, so a second tap is rejected until onAnimationEnd
            // clears it.
            animating = true;
            heightAnimator.start();

            heightAnimator.addListener(new Animator.AnimatorListener(){

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // expanded flips only at the end of the animation, so onHeaderClick keeps
                    // calling collapse until then, and the animating guard makes those calls do
                    // nothing.
                    expanded = true;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private void expand()
    {
        // Reverse of collapse: this closes the section by animating from the open height back to
        // the closed height. It runs only when the section is open and idle.
        if (expanded && !animating)
        {
            ValueAnimator heightAnimator = ValueAnimator.ofFloat(expandedHeight, collapsedHeight);
            heightAnimator.setDuration(250);
            heightAnimator.addUpdateListener(animation -> this.onExpandUpdate(animation));
            animating = true;
            heightAnimator.start();
            heightAnimator.addListener(new Animator.AnimatorListener(){

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    expanded = false;
                    animating = false;

                    // Clear translation needed for correcting position during scrolling.
                    headerLayout.setTranslationY(0);

                    // Removing the listener stops header pinning until the next opening registers
                    // it again.
                    if (scrollView != null)
                        scrollView.removeScrollListener(scrollListener);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Recursively walks up the parents and returns the first ScreenScrollView, or null if the top
     * is reached without finding one.
     */
    private ScreenScrollView findScrollView(ViewParent parent)
    {
        if (parent == null)
            return null;

        if (parent instanceof ScreenScrollView)
            return (ScreenScrollView) parent;


        // Recurse.
        return findScrollView(parent.getParent());
    }

    /**
     * Per-frame update while closing. The fraction goes from 0 to 1, turning the arrow from 0 to
     * 180 as the height falls. For example, halfway between 272 and 110 gives a currentHeight of
     * 191.
     */
    private void onExpandUpdate(ValueAnimator animation)
    {
        // Rotate the arrow and update the view's height from the animation.
        float frac = animation.getAnimatedFraction();
        arrowView.setRotation(180 * frac);
        float height = (float)animation.getAnimatedValue();
        // Rounding and then calling requestLayout lets onMeasure apply the new height on the next
        // pass.
        currentHeight = Math.round(height);
        requestLayout();
    }

    /**
     * Per-frame update while opening. The arrow turns from 180 to 0 as the height grows toward
     * expandedHeight.
     */
    private void onCollapseUpdate(ValueAnimator animation)
    {
        float frac = animation.getAnimatedFraction();
        arrowView.setRotation(180 - (180 * frac));
        float height = (float)animation.getAnimatedValue();
        currentHeight = Math.round(height);
        requestLayout();
    }

    /**
     * Header tap handler. A closed section opens through collapse(), and an open one closes
     * through expand().
     */
    private void onHeaderClick(View view)
    {

       if (!expanded)
           collapse();
       else
           expand();

    }

    // endregion

    // region Private Methods

    private TableRow createRow(TableRowData current, TableRowData next, int index)
    {
        // Builds a view for one item, with the class chosen by the first check that matches. next
        // is used only in the simple-row case. Returns null when no branch produces a row.
        if (current == null)
            return null;

        TableRow row = null;

        if (current instanceof FilterTableRowData)
        {
            FilterTableRowData filterData = (FilterTableRowData)current;

            // The data gets a link back to this view and is added to the screen's filterRows list.
            row = new FilterTableRow(MainActivity.instance,
                    filterData,
                    screenContext, parentLayout,
                    index);
            filterData.filterRowView = (FilterTableRow) row;

            // Add to the filter rows.
            screenContext.filterRows.add(filterData);

            FilterTableRow filterRow = (FilterTableRow)row;

            // When the filter row reports a super header, a FilterTableRow2 is also constructed
            // with the same arguments. Its reference is not kept here.
            if (filterRow.hasSuperHeader)
                new FilterTableRow2(MainActivity.instance, filterData, screenContext,
                        parentLayout, index);
        }

        else if (current instanceof ProviderTableRowData )
            row = new ProviderTableRow(MainActivity.instance, current,
                    this.screenContext, this.parentLayout, index);

        else if (current.useMessageCell) {

            // Message cells produce a row only on the screens named MessageCenter and
            // MessageCenterDetail. On any other screen, row stays null.
            if (screenContext.screen.name.equals("MessageCenter"))
                row = new MessageTableRow(MainActivity.instance, current, screenContext, this.parentLayout, index, false);

            else if (screenContext.screen.name.equals("MessageCenterDetail")) {
                row = new ActionTableRow(MainActivity.instance, current, screenContext, this.parentLayout,index);
                screenContext.setRowExpanded(row, current);
            }
        }

        else if (!current.useMessageHeaderExtraCell
                && (current.subLabelLower == null || current.subLabelLower.toString().isEmpty()))
        {
            // Items that have neither the extra header cell nor a lower sub-label get a
            // PharmacyTableRow.
            row = new PharmacyTableRow(MainActivity.instance, current, this.screenContext, parentLayout, index);
            screenContext.setRowExpanded(row, current);
        }

        else
        {
            // A SimpleTableRow is built only when a following item exists, with a flag taken from
            // whether that next item has a sub-label. For the last item, row stays null and the
            // caller skips it.
            if (next != null) {
                row = new SimpleTableRow( MainActivity.instance, current, screenContext, parentLayout, index, this.screenContext.hasSubLabel(next));
            }
            screenContext.setRowExpanded(row, current);
        }

        if (row != null) {
            Logger2.logInfo(this, "Adding row of type: " + row.getClass().getSimpleName());
            return row;
        }

        return null;
    }

    /**
     * Creates the content column, offset by headerHeight so rows start under the header line, and
     * adds one row and one separator per item. Each row is measured at the root screen width with
     * unbounded height, so expandedHeight can be summed before layout. Example: with a 1 px
     * separator and two 80 px rows, 110 becomes 272.
     */
    private void buildContent()
    {

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Add margin for the header.
        params.topMargin = headerHeight;
        contentLayout.setLayoutParams(params);
        addView(contentLayout);


        if (sectionData.rowData.size() > 0)
        {
            for (int y = 0; y < sectionData.rowData.size(); y++)
            {

                TableRow rowToAdd = null;

                // Passes the following item as lookahead, or null for the last item. Indices
                // continue from rowIndexOffset.
                if (y+1 != sectionData.rowData.size())
                    rowToAdd = createRow(sectionData.rowData.get(y), sectionData.rowData.get(y + 1), y+rowIndexOffset);
                else
                    rowToAdd = createRow(sectionData.rowData.get(y), null, y + rowIndexOffset);

                // Items for which createRow returns null add neither a view nor any height.
                if (rowToAdd == null)
                    continue;


                contentLayout.addView(rowToAdd);
                View separator = screenContext.createSeparator(false, false);
                contentLayout.addView(separator);

                // Calculate height for the row
                this.expandedHeight += this.getResources().getDimensionPixelSize(DimenIds.separatorSize);
                rowToAdd.measure(
                        MeasureSpec.makeMeasureSpec(getRootVCWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                expandedHeight += rowToAdd.getMeasuredHeight();
            }
        }
    }

    /**
     * Width of the stack's root screen, or 0 when any link in the chain is null. In that case rows
     * are measured at zero width.
     */
    private int getRootVCWidth()
    {
        return screenContext != null && screenContext.screenStackController != null && screenContext.screenStackController.getRootScreen() !=  null ?
                screenContext.screenStackController.getRootScreen().screenWidth : 0;
    }

    private void setHeaderView(Context context)
    {
        headerLayout = new RelativeLayout(context);
        headerLayout.setBackgroundColor(0xFFF8F8F8);
        RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerLayout.setLayoutParams(params);
        int sidePadding = context.getResources().getDimensionPixelSize(DimenIds.rowSidePadding);
        // The side padding is applied to this row, not to the header.
        setPadding(sidePadding, 0, sidePadding, 0);


        titleView3 = new TextView(context);

        TDFont.setFont(titleView3, FontStyles.sectionTitleFont());

        titleView3.setMaxLines(3);
        titleView3.setGravity(Gravity.CENTER_VERTICAL);
        // The 70 dp right padding keeps the text clear of the arrow, which sits 20 dp from the
        // right edge. The title fills the closed height, leaving room for the separator below it.
        titleView3.setPadding(Math.round(10 * density), 0,  Math.round(70 * density),0 );
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CollapsibleSectionRow.collapsedHeight);
        titleView3.setLayoutParams(titleParams);
        titleView3.setEllipsize(TextUtils.TruncateAt.END);
        titleView3.setTextColor(0xFF000000);
        titleView3.setText(this.sectionData.headerTitle);
        headerLayout.addView(titleView3);

        // Add arrow.
        arrowView = new ImageView(context);
        arrowView.setImageResource(DrawableIds.arrow);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.rightMargin = Math.round(density * 20);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.topMargin = Math.round(density * 22);
        arrowView.setLayoutParams(arrowParams);
        // 180 is the closed state. The constructor resets it to 0 for data that starts open.
        arrowView.setRotation(180);
        arrowView.setColorFilter(0xFFBBBBBB);
        headerLayout.addView(arrowView);

        // Add click listener.
        headerLayout.setOnClickListener(view ->  this.onHeaderClick(view));

        // Add a line along the bottom.
        View separator = new View(context);
        separator.setBackgroundColor(context.getResources().getColor(ColorIds.separator));
        RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(DimenIds.separatorSize));
        // The line sits just below the title, inside the extra separatorSize pixels of
        // headerHeight.
        sepParams.topMargin = collapsedHeight;
        separator.setLayoutParams(sepParams);
        headerLayout.addView(separator);

    }

    // endregion

    private Dismissible scrollListener = new Dismissible()
    {
        // Positions the header using the on-screen positions of this row and of the scroll view. A
        // closed section gets zero translation.
        @Override
        public void dismiss() {

            if (!expanded)
            {
                headerLayout.setTranslationY(0);
                return;
            }

            int[] viewLoc = {0,0};
            CollapsibleSectionRow.this.getLocationOnScreen(viewLoc);

            // The lookup is repeated here because onLayout can call this method before any opening
            // has found the scroll view.
            if (scrollView == null)
                scrollView = findScrollView(CollapsibleSectionRow.this.getParent());
            if (scrollView == null)
                return;

            int[] scrollLoc = {0,0};
            scrollView.getLocationOnScreen(scrollLoc);

            // If the row spans the top of the scroll view.
            if (viewLoc[1] <= scrollLoc[1] && viewLoc[1] + currentHeight >= scrollLoc[1]) {

                // If the bottom of the view is not at or above the scroll view's top  then
                // offset the header so it will always be at the top of the scroll view.
                if (viewLoc[1] + currentHeight - headerHeight >= scrollLoc[1] ) {
                    // Example: scroll top 200, row top 150, currentHeight 272, headerHeight 111.
                    // Since 150+272-111 = 311 ≥ 200, the header moves down 50 to the scroll view's
                    // top. With a row top of 0 instead, 0+272-111 = 161 < 200, so the header is
                    // moved to 272-110 = 162, the bottom of the row.
                    headerLayout.setTranslationY(scrollLoc[1] - viewLoc[1]);
                }

                // Otherwise, keep the header at the bottom of the row.
                else
                    headerLayout.setTranslationY(currentHeight - collapsedHeight);
            }
            else
            {
                // The row lies entirely above or below the scroll view's top, so the header stays
                // in place.
                headerLayout.setTranslationY(0);
            }
        }
    };

}
