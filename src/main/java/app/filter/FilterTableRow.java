/*
 * A collapsible filter section for a table screen: a header shows the filter title, a summary of
 * the selection and an arrow, and tapping the header animates the row between its collapsed height
 * and an expanded height. The options are built from the "filter_options" JSON array in the row
 * data, one checkbox cell per entry. Toggling a cell writes "selected" back into that entry's
 * cell_data, rebuilds the summary and, for a FilterViewController screen, reports the choice.
 * While the row is expanded, a listener on the nearest ScreenScrollView ancestor keeps the header
 * pinned at the top of the visible area.
 */
package app.filter;

import res.ColorIds;
import res.DimenIds;
import res.DrawableIds;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.screens.FilterViewController;
import app.screens.TableScreen;
import app.ui.TypefaceSpan;
import app.ui.FontStyles;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.FilterTableRowData;
import com.gardafen.members.sdk.views.CheckMarkButton;
import com.gardafen.members.sdk.views.Dismissible;
import com.gardafen.members.sdk.views.ScreenScrollView;
import com.gardafen.members.sdk.views.rows.TableRow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FilterTableRow extends TableRow {
    private Context context;
    private TableScreen listener;
    private int index;
    /**
     * Row data whose rawData JSON supplies the header text and options; the cell_data objects
     * inside it are changed in place when options are toggled.
     */
    private FilterTableRowData rowData3;
    private RelativeLayout headerView;
    public TextView titleView2;
    private ImageView arrowView;
    private LinearLayout optionsLayout;
    private LinearLayout parentLayout;
    /**
     * True only when rawData contains the key "filter_super_header"; this row only sets the flag
     * and never reads it.
     */
    public boolean hasSuperHeader = false;

    /**
     * Option titles that start checked even when their cell_data says "selected" is false.
     */
    private ArrayList selectedFilters;
    /**
     * Maps each option title to its cell. If two options share a title, the later cell replaces
     * the earlier one. Cells without a title are stored under "".
     */
    public HashMap cellViews = new HashMap();

    public FilterTableRow(MainActivity activity, FilterTableRowData filterTableRowData, TableScreen tableScreen, LinearLayout linearLayout, int i) {
        super(activity);
        // These values are dp converted to pixels. At density 2 this gives a collapsed height of
        // 110, an option height of 90 and a divider height of 26. The fields are static, so every
        // row shares the values set by the most recent constructor.
        collapsedHeight = Math.round(density * 55f);
        optionHeight = Math.round(density * 45f);
        dividerHeight = Math.round(density * 13f);
        // Both heights start at the collapsed height, so a row that returns early below still
        // measures to header height.
        currentHeight = collapsedHeight;
        targetHeight = collapsedHeight;

        // Without data the row stays empty: it gets no header, no options and no click handling.
        if (filterTableRowData == null || filterTableRowData.rawData == null) {
            return;
        }

        context = activity;
        selectedFilters = filterTableRowData.selectedFilter;
        // The header includes a divider strip below the title area, and the options layout is
        // offset by this full height.
        headerHeight = collapsedHeight + activity.getResources().getDimensionPixelSize(DimenIds.headerDividerHeight);
        rowData3 = filterTableRowData;
        listener = tableScreen;
        parentLayout = linearLayout;
        index = i;
        rowContainer = this;

        // The header must be built first, because buildOptions reads headerHeight for its margin
        // and updates titleView2 for preselected options. The header is added after the options,
        // so it is drawn above them when it is translated down.
        setHeaderView(activity);
        buildOptions();
        addView(headerView);
        bindRowData();

        if (rowData3.rawData.has("filter_super_header")) {
            hasSuperHeader = true;
        }
    }

    /**
     * This initializer runs after the super constructor and before the constructor body, so
     * density is ready when the sizes are computed.
     */
    private float density = getResources().getDisplayMetrics().density;
    private static int dividerHeight, collapsedHeight, optionHeight;
    /**
     * Width from the previous layout pass; it stays 0 until the first layout.
     */
    private int lastWidth;
    private int headerHeight;
    private boolean expanded;
    /**
     * Set while an animation runs, so header taps during that time are ignored.
     */
    private boolean animating;
    /**
     * The height that onMeasure forces on the row; both animators move it frame by frame.
     */
    private int currentHeight;
    /**
     * The full expanded height: collapsed height, plus two dividers, plus one optionHeight per
     * option. At density 2 with three options this is 110 + 52 + 270 = 432.
     */
    private int targetHeight;

    /**
     * Shrinks the row from targetHeight back to collapsedHeight over 250 ms.
     */
    private void animateCollapse() {
        if (!expanded || animating) {
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(targetHeight, collapsedHeight);
        valueAnimator.setDuration(250L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Turns the arrow from 0 to 180 degrees; 180 is the collapsed resting angle set in
                // setHeaderView.
                arrowView.setRotation((animator.getAnimatedFraction() * 180f));
                // requestLayout makes onMeasure apply the new currentHeight on every frame.
                currentHeight = Math.round(((Float) animator.getAnimatedValue()).floatValue());
                requestLayout();
            }
        });

        animating = true;
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the header returns to its unpinned position and pinning stops, since
                // a collapsed row has nothing to scroll past.
                expanded = false;
                animating = false;
                headerView.setTranslationY(0f);
                if (scrollView != null) {
                    scrollView.removeScrollListener(scrollListener);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }

    private int resolveSelectedColor() {
        return getResources().getColor(ColorIds.selectedText);
    }

    /**
     * Grows the row from collapsedHeight to targetHeight and starts pinning the header.
     */
    private void animateExpand() {
        if (expanded || animating) {
            return;
        }

        // The scroll view is looked up at this point because the row may not have been attached to
        // a parent when it was constructed.
        if (scrollView == null) {
            scrollView = findScrollView(getParent());
        }

        if (scrollView != null) {
            scrollView.addScrollListener(scrollListener);
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(collapsedHeight, targetHeight);
        valueAnimator.setDuration(250L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Turns the arrow back from 180 to 0 degrees.
                arrowView.setRotation(180f - (animator.getAnimatedFraction() * 180f));
                currentHeight = Math.round(((Float) animator.getAnimatedValue()).floatValue());
                requestLayout();
            }
        });

        animating = true;
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // expanded becomes true only after the animation ends, so the pin listener leaves
                // the header in place while the row grows.
                expanded = true;
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }

    private ScreenScrollView scrollView;
    // Keeps the header pinned to the top of the scroll view while the expanded row scrolls past it.
    private Dismissible scrollListener = new Dismissible() {
        @Override
        public void dismiss() {
            if (!expanded) {
                headerView.setTranslationY(0);
                return;
            }

            int[] rowLocation = {0, 0};
            getLocationOnScreen(rowLocation);

            int[] scrollLocation = {0, 0};
            scrollView.getLocationOnScreen(scrollLocation);

            // The header is pinned only when the row's top is above the scroll view's top and its
            // bottom is still below it. For example, with scroll top 300, row top 100,
            // currentHeight 432 and headerHeight 112: 100 + 432 - 112 = 420 is at least 300, so
            // the translation is 200 and the header sits at y = 300. With a row top of -50 the sum
            // is 270, so the header stops at currentHeight - collapsedHeight = 322, near the row's
            // bottom.
            if (rowLocation[1] <= scrollLocation[1] && (rowLocation[1] + currentHeight) >= scrollLocation[1]) {
                if ((rowLocation[1] + currentHeight - headerHeight) >= scrollLocation[1]) {
                    headerView.setTranslationY(scrollLocation[1] - rowLocation[1]);
                } else {
                    headerView.setTranslationY(currentHeight - collapsedHeight);
                }
            } else {
                headerView.setTranslationY(0);
            }
        }
    };

    /**
     * Walks up the parent chain and returns the first ScreenScrollView, or null once the chain
     * runs out.
     */
    private ScreenScrollView findScrollView(ViewParent viewParent) {
        if (viewParent == null) {
            return null;
        } else if (viewParent instanceof ScreenScrollView) {
            return (ScreenScrollView) viewParent;
        } else {
            return findScrollView(viewParent.getParent());
        }
    }

    /**
     * Returns a pair: the non-empty values under key from entries whose cell_data has "selected"
     * true, and the number of entries that have any cell_data. For three entries with cell_data,
     * of which one is selected with the title "Red", the result is (["Red"], 3).
     */
    public static Pair collectSelections(JSONArray jSONArray, String key) {
        ArrayList selected = new ArrayList();
        int count = 0;
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                JSONObject optJSONObject2 = optJSONObject.optJSONObject("cell_data");
                if (optJSONObject2 != null) {
                    count++;
                    if (optJSONObject2.optBoolean("selected")) {
                        String optString = optJSONObject2.optString(key);
                        if (!optString.isEmpty()) {
                            selected.add(optString);
                        }
                    }
                }
            }
        }
        return new Pair(selected, Integer.valueOf(count));
    }

    /**
     * Builds the selection summary. If every counted option is selected, it returns "(All)",
     * localized. Otherwise one selection gives its title, for example "(Red)", several give their
     * count, for example "(2)", and none gives "". If no entry has cell_data, 0 equals 0, so the
     * result is "(All)".
     */
    private String buildSummaryText() {
        JSONObject jSONObject = rowData3.rawData;
        JSONArray optJSONArray;
        if (jSONObject == null || (optJSONArray = jSONObject.optJSONArray("filter_options")) == null) {
            return "";
        }
        Pair selections = collectSelections(optJSONArray, "title");
        ArrayList selected = (ArrayList) selections.first;
        return selected.size() == ((Integer) selections.second).intValue() ? "(" + SdkCore.config.localize("All") + ")" :
                (
                        selected.size() == 1 ? ("(" + selected.get(0) + ")") :
                                (
                                        selected.size() > 1 ? ("(" + selected.size() + ")") : ""
                                )
                );
    }

    /**
     * Builds the options column below the header and adds to targetHeight for each divider and
     * option.
     */
    private void buildOptions() {
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);

        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = headerHeight;

        optionsLayout.setLayoutParams(layoutParams);
        optionsLayout.setBackgroundColor(getResources().getColor(ColorIds.filterOptionsBackground));

        // The layout is added even when there are no options. In that case targetHeight stays at
        // collapsedHeight and expanding changes nothing visible.
        addView(optionsLayout);
        JSONArray optJSONArray = rowData3.rawData.optJSONArray("filter_options");
        if (optJSONArray == null) {
            return;
        }

        targetHeight += (dividerHeight * 2);
        View topDivider = new View(context);
        topDivider.setLayoutParams(new LinearLayout.LayoutParams(-1, dividerHeight));
        optionsLayout.addView(topDivider);

        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                final FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setLayoutParams(new android.view.ViewGroup.MarginLayoutParams(-1, optionHeight));
                frameLayout.setPadding(Math.round(density * 25f), 0, 0, 0);
                frameLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                final JSONObject optJSONObject2 = optJSONObject.optJSONObject("cell_data");
                // An entry without cell_data gets an empty title and starts unchecked.
                final String optString = optJSONObject2 == null ? "" : optJSONObject2.optString("title");
                boolean optBoolean = optJSONObject2 != null && optJSONObject2.optBoolean("selected");

                // A match in selectedFilters overrides the "selected" flag in the JSON.
                if (!optString.isEmpty() && selectedFilters != null && selectedFilters.contains(optString)) {
                    optBoolean = true;
                }

                TextView label = new TextView(context);
                final TextView textView = label;

                android.widget.FrameLayout.LayoutParams labelParams = new android.widget.FrameLayout.LayoutParams(-1, -2);
                // 16 is Gravity.CENTER_VERTICAL.
                labelParams.gravity = 16;

                textView.setLayoutParams(labelParams);
                textView.setPadding(Math.round(density * 47.5f), 0, Math.round(density * 8f), 0);
                textView.setText(optString);
                textView.setGravity(16);
                textView.setTextColor(-16777216);
                textView.setLines(2);

                TDFont.setFont(textView, FontStyles.fieldBodyFont());
                textView.setEllipsize(TextUtils.TruncateAt.END);
                frameLayout.addView(textView);

                final CheckMarkButton checkBox = new CheckMarkButton(context, null);
                final CheckMarkButton view2 = checkBox;
                // The checkbox ignores direct touches. Taps reach the whole cell, whose listener
                // calls performClick on the checkbox.
                view2.setClickable(false);
                boolean z = optBoolean;

                if (z) {
                    checkBox.setChecked(true);
                    textView.setTextColor(resolveSelectedColor());
                    // Writing true back into cell_data lets buildSummaryText, which rereads the
                    // JSON, count options that were only preselected. cell_data cannot be null
                    // here, because a missing cell_data gives an empty title, which cannot match.
                    setSelectedFlag(optJSONObject2, true);
                    // titleView2 already exists because the header was built before the options.
                    updateSummary(buildSummaryText(), titleView2);
                    // Content descriptions are set only while SdkCore.enabled is false; this
                    // applies to every description set in this row.
                    if (!SdkCore.enabled) {
                        frameLayout.setContentDescription(SdkCore.config.localize("%s, checkbox.", optString) + " " + SdkCore.config.localize("Checked.") + " " + SdkCore.config.localize("Double tap to activate."));
                    }
                }
                if (!SdkCore.enabled && !view2.isChecked()) {
                    frameLayout.setContentDescription(SdkCore.config.localize("%s, checkbox.", optString) + " " + SdkCore.config.localize("Not checked.") + " " + SdkCore.config.localize("Double tap to activate."));
                }
                frameLayout.addView(view2);
                ((FrameLayout.LayoutParams) view2.getLayoutParams()).gravity = 16;

                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean z;
                        // The new state is read back from the checkbox after the click, and the
                        // label colour and description follow it.
                        checkBox.performClick();
                        if (checkBox.isChecked()) {
                            z = true;
                            textView.setTextColor(resolveSelectedColor());
                            if (!SdkCore.enabled) {
                                frameLayout.setContentDescription(SdkCore.config.localize("%s, checkbox.", optString) + " " + SdkCore.config.localize("Checked.") + " " + SdkCore.config.localize("Double tap to activate."));
                            }
                        } else {
                            z = false;
                            textView.setTextColor(-16777216);
                            if (!SdkCore.enabled) {
                                frameLayout.setContentDescription(SdkCore.config.localize("%s, checkbox.", optString) + " " + SdkCore.config.localize("Not checked.") + " " + SdkCore.config.localize("Double tap to activate."));
                            }
                        }
                        // The JSON is updated before the summary is rebuilt, because
                        // buildSummaryText reads the flag from it.
                        setSelectedFlag(optJSONObject2, z);
                        updateSummary(buildSummaryText(), titleView2);
                        // Only a FilterViewController screen is told about the toggled title;
                        // other screens get no notice.
                        if (listener instanceof FilterViewController) {
                            ((FilterViewController) listener).applyFilterSelection(optString, titleView2);
                        }
                    }
                });
                optionsLayout.addView(frameLayout);
                targetHeight += optionHeight;
                // Each cell is indexed by its title, so it can be found from outside the row.
                cellViews.put(optString, frameLayout);
            }
        }

        View bottomDivider = new View(context);
        bottomDivider.setLayoutParams(new LinearLayout.LayoutParams(-1, dividerHeight));
        optionsLayout.addView(bottomDivider);
    }

    /**
     * Reapplies the body font to the title and to the first child of each option cell, which is
     * its label. The dividers are plain Views and are skipped.
     */
    private void refreshFonts() {
        if (titleView2 != null) {
            TDFont.setFont(titleView2, FontStyles.fieldBodyFont());
        }
        if (optionsLayout != null) {
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                if (optionsLayout.getChildAt(i) instanceof FrameLayout) {
                    View childAt = ((FrameLayout) optionsLayout.getChildAt(i)).getChildAt(0);
                    if (childAt instanceof TextView) {
                        TextView textView = (TextView) childAt;
                        TDFont.setFont(textView, FontStyles.fieldBodyFont());
                    }
                }
            }
        }
    }

    /**
     * Replaces "selected" with the new value; any exception is printed and otherwise ignored.
     */
    private static void setSelectedFlag(JSONObject jSONObject, boolean z) {
        try {
            jSONObject.remove("selected");
            jSONObject.put("selected", z);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also sets this row's own horizontal padding from a dimension resource.
     */
    private void setHeaderView(Context context) {
        headerView = new RelativeLayout(context);
        headerView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, headerHeight);
        headerView.setLayoutParams(layoutParams);
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(DimenIds.rowHorizontalPadding);
        setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);

        titleView2 = new TextView(context);
        // At this point optionsLayout is still null, so only the title font is applied.
        refreshFonts();

        titleView2.setMaxLines(3);
        titleView2.setGravity(16);
        titleView2.setPadding(Math.round(density * 10f), 0, Math.round(density * 70f), 0);
        android.widget.RelativeLayout.LayoutParams params1 = new android.widget.RelativeLayout.LayoutParams(-1, collapsedHeight);
        titleView2.setLayoutParams(params1);
        titleView2.setEllipsize(TextUtils.TruncateAt.END);
        headerView.addView(titleView2);
        // An empty summary makes the description read "Nothing selected".
        updateSummary("", titleView2);

        arrowView = new ImageView(context);
        arrowView.setImageResource(DrawableIds.arrow);
        android.widget.RelativeLayout.LayoutParams layoutParam = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        layoutParam.rightMargin = Math.round(density * 20f);
        layoutParam.addRule(11);
        layoutParam.topMargin = Math.round(density * 22f);
        arrowView.setLayoutParams(layoutParam);
        // The arrow starts at 180 degrees, the collapsed angle that the animators end on.
        arrowView.setRotation(180f);
        arrowView.setColorFilter(-4473925);
        headerView.addView(arrowView);

        // Switches the state and swaps the word "expand" or "collapse" in the description that
        // updateSummary set earlier. Both steps run under the same SdkCore.enabled check, so the
        // description exists when it is read.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!expanded) {
                    animateExpand();
                    if (!SdkCore.enabled) {
                        headerView.setContentDescription(headerView.getContentDescription().toString().replace("expand", "collapse"));
                    }
                } else {
                    animateCollapse();
                    if (!SdkCore.enabled) {
                        headerView.setContentDescription(headerView.getContentDescription().toString().replace("collapse", "expand"));
                    }
                }
            }
        });

        // A divider line placed just below the title area, at collapsedHeight.
        View racView = new View(context);
        racView.setBackgroundColor(context.getResources().getColor(ColorIds.divider));
        RelativeLayout.LayoutParams drawableParams = new RelativeLayout.LayoutParams(-1, context.getResources().getDimensionPixelSize(DimenIds.headerDividerHeight));
        drawableParams.topMargin = collapsedHeight;
        racView.setLayoutParams(drawableParams);
        headerView.addView(racView);
    }

    @Override
    public void applyFonts() {
        super.applyFonts();
        refreshFonts();
    }

    /**
     * Runs the inherited binding steps in a fixed sequence, with addRowView last, which receives
     * the parent layout and index.
     */
    protected void bindRowData() {
        setRowClickAction(listener, rowData3, this);
        applyBrandColor(rowData3);
        showBrandBadge(rowData3);
        bindAttachmentImage(listener, rowData3);
        bindRightLabel(rowData3);
        applyLinks(listener, rowData3);
        bindTitle(rowData3);
        bindSenderLabel(rowData3);
        bindSubLabel(rowData3);
        bindBadgeCount(rowData3);
        bindBodyText(rowData3, listener);
        applyBackground(listener, rowData3, index);
        bindStoredImage(listener, rowData3);
        applyEllipsize(rowData3);
        addRowView(listener, rowData3, index, parentLayout);
    }

    /**
     * Sets the title text to the "filter_header" value in black, followed by the summary in the
     * selected colour, and builds a matching spoken description. With the header "Color" and the
     * summary "(2)", the text reads "Color (2)".
     */
    public void updateSummary(String str, TextView textView) {
        Object[] objArr = new Object[1];

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableStringBuilder append = spannableStringBuilder.append(rowData3.rawData.optString("filter_header"));
        append.setSpan(new TypefaceSpan(FontStyles.fieldBodyFont().getTypeface()), 0, append.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        append.setSpan(new ForegroundColorSpan(Color.BLACK), 0, append.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        objArr[0] = append.toString();
        String m2 = SdkCore.config.localize("%s filter header.", objArr) + " ";
        if (str == null || str.isEmpty()) {
            m2 = m2 + SdkCore.config.localize("Nothing selected");
        } else {
            String str2 = " " + str;
            SpannableStringBuilder append2 = spannableStringBuilder.append(str2);
            // The span covers only the appended part, measured back from the builder's end by its
            // length.
            append2.setSpan(new TypefaceSpan(FontStyles.fieldBodyFont().getTypeface()), spannableStringBuilder.length() - str2.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            append2.setSpan(new ForegroundColorSpan(resolveSelectedColor()), spannableStringBuilder.length() - str2.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            Object[] objArr3 = new Object[1];
            objArr3[0] = str2;
            m2 = m2 + SdkCore.config.localize("Currently selected: %s", objArr3);
        }

        // The last phrase of the description depends on the current state, so taps describe the
        // next action.
        if (expanded) {
            String str5 = m2 + ". " + SdkCore.config.localize("Double tap to collapse.");
            if (!SdkCore.enabled) {
                headerView.setContentDescription(str5);
            }
        } else {
            String str6 = m2 + ". " + SdkCore.config.localize("Double tap to expand.");
            if (!SdkCore.enabled) {
                headerView.setContentDescription(str6);
            }
        }
        textView.setText(spannableStringBuilder);
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        int width = getWidth();
        if (width != lastWidth) {
            if (lastWidth != 0) {
                scrollListener.dismiss();
            }
            lastWidth = width;
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // 1073741824 is MeasureSpec.EXACTLY, so the row takes exactly currentHeight and clips any
        // option that lies below it.
        super.onMeasure(i, android.view.View.MeasureSpec.makeMeasureSpec(currentHeight, 1073741824));
    }
}
