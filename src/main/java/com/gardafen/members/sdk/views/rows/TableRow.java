/*
 * A RelativeLayout row for table screens that binds TableRowData into child views looked up by
 * resource ID: title, sub label, body, badges, tag, images and thumbnail. It also inserts itself
 * and a bottom divider into the screen, sets backgrounds and fonts, and turns link data into
 * clickable spans or stacked link cells. The bind methods cache child views in fields, and
 * applyFonts later reads them. buildLinkedText fills the links map, which findLinkUrl searches
 * while addCollapsibleCells builds cells, so the two run in that order. URLs with the app's action
 * prefix go to tableScreen.openLink; any other URL first shows a confirmation dialog.
 */
package com.gardafen.members.sdk.views.rows;

import resources.ColorIds;
import resources.DimenIds;
import resources.DrawableIds;
import resources.ResourceIds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.accessibility2.TextViewAccessibilityDelegate;
import app.fields.AccessibilityViewsKt;
import app.filter.SimpleTableRow;
import app.image.ImageLoadCallback;
import app.image.ImageLoader;
import app.screens.MessageCenterFragment;
import app.screens.TableScreen;
import app.ui.ColorUtils2;
import app.ui.FontStyles;
import app.ui.Logger2;
import form.accessibility.BaseTextAccessibilityDelegate;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.FilterTableRowData;
import com.gardafen.members.sdk.data.rows.ProviderTableRowData;
import com.gardafen.members.sdk.data.rows.SectionTableRowData;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.HighlightableLinkSpan;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.TagLabel;
import com.gardafen.members.sdk.views.WebImageView;
import com.gardafen.members.sdk.views.spinner.ProgressSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableRow extends RelativeLayout {
    /**
     * This class does not assign it; getRowData returns it and sendAccessibilityEvent reads it
     * after a null check, while the bind methods take their row data as a parameter instead.
     */
    protected TableRowData rowData;

    /**
     * isRowEnabled reports this flag, and enableRow and disableRow set it; tap handling in
     * setRowClickAction depends on rowData.enabled, not on this flag.
     */
    public boolean clickable = true;

    /**
     * Target of applyBackground and applyHeaderBackground, so it must be assigned before either
     * runs.
     */
    public View rowContainer;

    /**
     * Child views cached by the bind methods (bindTitle, bindBodyText or applyEllipsize,
     * bindSubLabel, bindRightLabel, bindBadgeCount, bindSenderLabel); applyFonts styles only the
     * ones already set.
     */
    TextView titleView;
    TextView bodyView;
    TagLabel tagLabel;

    TextView subLabelView;
    TextView senderView;
    TextView rightLabelView;
    TextView badgeView;

    /**
     * Maps a link's sliced text from buildLinkedText, which still carries the placeholder and URL
     * prefix, to its extracted URL. findLinkUrl searches it, and nothing here removes entries.
     */
    private HashMap links = new HashMap();

    public TableRow(Context context) {
        super(context);
    }

    public TableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableRowData getRowData() {
        return rowData;
    }

    /**
     * Tag text comes from is24Hour first, then isMailOrder; with neither, nothing changes and only
     * the looked-up view is returned. A null or empty brand colour falls back to "green". When
     * shown, the text is also stored as the row view's tag, and the label view becomes
     * wrap_content without its LEFT_OF rule so it no longer stretches up to a sibling. This
     * assumes tv_label exists whenever tv_tag does.
     */
    public static TagLabel bindTagLabel(View rowView, boolean is24Hour, String brandColor, boolean isMailOrder) {
        TagLabel tagLabel = rowView.findViewById(ResourceIds.tv_tag);

        String tagText = null;
        if (is24Hour) {
            tagText = "24/7";
        } else if (isMailOrder) {
            tagText = SdkCore.config.localize("Mail Order");
        }

        if (tagLabel != null && tagText != null) {
            String locBrandColor = brandColor;
            if (locBrandColor == null || locBrandColor.isEmpty()) {
                locBrandColor = "green";
            }
            tagLabel.setColor(ColorUtils2.parseColor(rowView.getContext(), locBrandColor));
            tagLabel.setText(tagText);

            rowView.setTag(tagText);
            tagLabel.setVisibility(View.VISIBLE);

            TDTextView labelText = rowView.findViewById(ResourceIds.tv_label);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelText.getLayoutParams();

            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.removeRule(RelativeLayout.LEFT_OF);
        }

        return tagLabel;
    }

    /**
     * SimpleTableRow always hides the sub label. Other rows get the text unless they are provider
     * rows or the empty-inbox placeholder.
     */
    protected void bindSubLabel(TableRowData rowData) {
        subLabelView = findViewById(ResourceIds.tv_sublabel);

        if (subLabelView != null) {
            if (this instanceof SimpleTableRow) {
                subLabelView.setVisibility(View.GONE);
            } else {
                if (rowData.subLabel != null) {
                    if (!(rowData instanceof ProviderTableRowData)
                            && !rowData.nameLabel.equals("YOU HAVE NO MESSAGES"))
                        subLabelView.setText(rowData.subLabel);
                    // Link movement is enabled whenever the text holds HighlightableLinkSpans,
                    // even where the text itself was skipped above, so taps on those spans reach
                    // their onClick.
                    if (rowData.subLabel.getSpans(0, rowData.subLabel.toString().length() - 1, HighlightableLinkSpan.class).length > 0) {
                        subLabelView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }

            // With SdkCore.enabled the description is "_SubLabel_" followed by the text; this also
            // runs for SimpleTableRow, whose view is gone.
            if (SdkCore.enabled && rowData.subLabel != null) {
                subLabelView.setContentDescription("_SubLabel_" + rowData.subLabel);
            }
        }
    }

    /**
     * Needs both memberID and attachmentID to differ from -1. The URL is iconPath if non-empty;
     * otherwise it is built from ApiClient.baseUrl, e.g. member 7 and attachment 3 give baseUrl +
     * "//get_image/large?member_id=7&member_attachment_id=3". Loading happens only when the
     * context is a MainActivity, and both success and failure hide the progress spinner.
     */
    protected void bindAttachmentImage(TableScreen tableScreen, TableRowData rowData) {
        if (rowData.memberID != -1 && rowData.attachmentID != -1) {
            if (findViewById(ResourceIds.iv_image_container) != null) {
                findViewById(ResourceIds.iv_image_container).setVisibility(View.VISIBLE);
                String url = (rowData.iconPath != null && !rowData.iconPath.isEmpty()) ? rowData.iconPath :
                        ApiClient.baseUrl + "//get_image/large?member_id="
                                + rowData.memberID
                                + "&member_attachment_id=" + rowData.attachmentID;
                if (getContext() instanceof MainActivity) {
                    ImageLoader.loadImage(getContext(), url, (ImageView) findViewById(ResourceIds.iv_icon), new ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            hideSpinnerOf(TableRow.this);
                        }

                        @Override
                        public void onFailed() {
                            hideSpinnerOf(TableRow.this);
                        }
                    }, false);
                }
            }
        }
    }

    private void hideSpinner() {
        ProgressSpinner spinner = findViewById(ResourceIds.progress_spinner);
        if (spinner != null)
            spinner.setVisibility(View.GONE);
    }

    /**
     * Hides the given row's progress spinner, if it has one; the image-load callbacks call it with
     * the enclosing row.
     */
    static void hideSpinnerOf(TableRow tableRow) {
        tableRow.hideSpinner();
    }

    /**
     * Both IDs are drawable resource IDs, with -1 meaning none; the second image is shown only
     * inside the first's branch and only when its own container exists.
     */
    protected void bindStoredImage(TableScreen tableScreen, TableRowData rowData) {
        if (rowData.storedImageID != -1) {
            if (findViewById(ResourceIds.iv_image_container) != null) {
                findViewById(ResourceIds.iv_image_container).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(ResourceIds.iv_icon)).setImageDrawable(tableScreen.activity.getResources().getDrawable(rowData.storedImageID));
                if (rowData.storedImageID2 != -1 && findViewById(ResourceIds.iv_second_image_container) != null) {
                    findViewById(ResourceIds.iv_second_image_container).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(ResourceIds.iv_second_icon)).setImageDrawable(tableScreen.activity.getResources().getDrawable(rowData.storedImageID2));
                }
            }
        }
    }

    /**
     * Inserts at the container's last child index, i.e. before its current last child: with 5
     * children the row goes to index 4. With an empty container the index is -1, which ViewGroup
     * treats as append. Message-center status comes from the screen's type.
     */
    protected void addRowView(TableScreen tableScreen, TableRowData rowData, int index, LinearLayout linearLayout) {
        addRowToLayout(tableScreen, rowData, index, linearLayout, tableScreen.container.getChildCount() - 1,
                tableScreen instanceof MessageCenterFragment);
    }

    /**
     * Rows hidden from printing get "noprint" plus the index unless the voice assistant is on.
     * Otherwise, with SdkCore.enabled and no voice assistant, the description is "_ListRow_" plus
     * the index, and "|" plus the screen name when the row has a name label, e.g.
     * "_ListRow_2|Inbox"; a null screen contributes "". In voice-assistant mode nothing is set
     * here, which leaves room for sendAccessibilityEvent to supply the label.
     */
    protected void addRowToLayout(TableScreen tableScreen, TableRowData rowData, int index,
                                  LinearLayout linearLayout, int numRows, boolean isMessageCenter) {
        if (rowData != null && rowData.hideFromPrinting && !SdkCore.isVoiceAssistantEnabled()) {
            this.setContentDescription("noprint" + index);
        } else {
            if (SdkCore.enabled && !SdkCore.isVoiceAssistantEnabled()) {
                StringBuilder contentDesc = new StringBuilder("_ListRow_").append(index);
                String screenName = tableScreen.screen !=null ? tableScreen.screen.name : "";
                if (rowData != null && rowData.nameLabel != null && !rowData.nameLabel.isEmpty()) {
                    contentDesc.append("|");
                    contentDesc.append(screenName);
                }
                this.setContentDescription(contentDesc.toString());
            }
        }
        // Rows flagged doNotAddView are neither inserted nor given a divider; a given LinearLayout
        // takes precedence over the screen container and ignores numRows.
        if (rowData == null || !rowData.doNotAddView) {
            if (linearLayout != null) {
                linearLayout.addView(this);
            } else {
                tableScreen.container.addView(this, numRows);
            }
        }

        // Index numRows + 1 puts the divider directly after the row just inserted at numRows; with
        // a LinearLayout both are appended in order.
        if (!rowData.doNotAddView)
            addBottomDivider(tableScreen, rowData, linearLayout, numRows + 1, isMessageCenter);
    }

    /**
     * Reflects only the clickable flag, not rowData.enabled.
     */
    public boolean isRowEnabled() {
        return clickable;
    }

    /**
     * Must run after the bind and image steps, since it reads the views they cache and the icon's
     * visibility.
     */
    public void applyFonts() {
        if (rightLabelView != null) {
            TDFont.setFont(rightLabelView, FontStyles.listCellSubtitleFont());
        }

        View imageView = findViewById(ResourceIds.iv_icon);

        boolean hasImage = imageView != null && imageView.getVisibility() == View.VISIBLE;
        if (titleView != null) {
            // A visible icon switches the title to the bold message-thread-name font; otherwise
            // the list-cell title font is used.
            if (hasImage) {
                TDFont.setFont(titleView, FontStyles.messageThreadNameFont().inBold());
            } else {
                TDFont.setFont(titleView, FontStyles.listCellTitleFont());
            }
        }
        if (subLabelView != null) {
            TDFont.setFont(subLabelView, FontStyles.fieldBodyFont());
        }

        if (tagLabel != null) {
            tagLabel.refresh();
        }
    }

    /**
     * Only enabled rows that are neither filter nor section rows get a listener, which forwards
     * this row to tableScreen.onRowClicked, and are given a button role for accessibility. No
     * listener is removed for disabled rows.
     */
    protected void setRowClickAction(final TableScreen tableScreen, final TableRowData rowData, final TableRow row) {
        if (rowData.enabled) {
            if (!(rowData instanceof FilterTableRowData) && !(rowData instanceof SectionTableRowData)) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tableScreen.onRowClicked(row);
                    }
                });
                AccessibilityViewsKt.setButtonRole(this);
            }
        }
    }

    /**
     * Returns early without iv_icon, leaving fonts unchanged; otherwise it shows the warning
     * drawable and bolds the label and sender. This assumes tv_label exists and is a TDTextView.
     */
    protected void bindAlertIcon(TableScreen tableScreen) {
        ImageView iconView = findViewById(ResourceIds.iv_icon);
        if (iconView == null) return;

        iconView.setImageDrawable(tableScreen.activity.getResources().getDrawable(DrawableIds.ic_warning));
        iconView.setVisibility(View.VISIBLE);
        TDFont.setFont((TDTextView) findViewById(ResourceIds.tv_label), FontStyles.messageThreadNameFont().inBold());

        TDTextView sender = findViewById(ResourceIds.tv_sender);
        if (sender != null) {
            TDFont.setFont(sender, FontStyles.messageThreadSublabelFont().inBold());
        }
    }

    /**
     * Tracking is switched off around the flag write and set to true afterwards, whatever its
     * earlier value; disableRow does the same.
     */
    public void enableRow() {
        SdkCore.trackingEnabled = false;
        clickable = true;
        SdkCore.trackingEnabled = true;
    }

    public void disableRow() {
        SdkCore.trackingEnabled = false;
        clickable = false;
        SdkCore.trackingEnabled = true;
    }

    /**
     * The argument is a colour value, not a drawable ID. The focused state uses the colour after
     * resolveColor, and every other state uses it as given. The empty state set matches any state,
     * so it has to be added last, because StateListDrawable uses the first matching entry.
     */
    protected Drawable createSelectorBackground(int drawable) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{
                        android.R.attr.state_focused},
                new ColorDrawable(resolveColor(drawable)));
        states.addState(new int[]{},
                new ColorDrawable(drawable));
        return states;
    }

    protected int resolveColor(int color) {
        return ColorUtils2.getColorValue(color);
    }

    protected void applyBackground(TableScreen tableScreen, TableRowData rowData, int position) {
        // From API 26 on, the platform focus highlight is turned off so the selector's focused
        // colour shows on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
        // A custom colour is used only when the raw data has both background_color and updated_at
        // and its subject is not the consult summary; otherwise the bordered list-item drawable is
        // used.
        if (rowData.rawData.has("background_color") &&
                rowData.rawData.has("updated_at") &&
                !rowData.rawData.optString("subject", "")
                        .equals("Your consult summary:")) {
            String bgColor = rowData.rawData.optString("background_color", "white");
            // "gray", or the first row of any screen whose name contains "detail", becomes
            // messageCellGray at position 0 and white elsewhere. For example, "gray" at position 3
            // gives "white", and "blue" at position 0 on a "MessageDetail" screen gives
            // messageCellGray.
            if (bgColor.equals("gray") || (position == 0 && tableScreen.screen.name.toLowerCase().contains("detail"))) {
                bgColor = position == 0 ? "messageCellGray" : "white";
            }
            final int colorValue = ColorUtils2.parseColor(tableScreen.activity, bgColor);

            final Drawable states = createSelectorBackground(colorValue);
            rowContainer.setBackground(states);
        } else {
            rowContainer.setBackgroundResource(DrawableIds.list_item_border);
        }
        // Header rows override whatever background was just set.
        applyHeaderBackground(tableScreen, rowData);
    }

    protected void applyHeaderBackground(TableScreen tableScreen, TableRowData rowData) {
        if (rowData.useMessageHeaderExtraCell) {
            final int colorValue = ColorUtils2.parseColor(tableScreen.activity, "messageCellGray");

            final Drawable states = createSelectorBackground(colorValue);
            rowContainer.setBackground(states);
        }
    }

    /**
     * No divider is added when rowData is null or hideBottomDivider is set. On the screen named
     * MessageCenter, in any case, the divider is flush right and inset left by
     * message_row_left_margin. That branch casts to LinearLayout.LayoutParams, so it relies on
     * createSeparator supplying them.
     */
    protected void addBottomDivider(TableScreen tableScreen, TableRowData rowData, LinearLayout linearLayout, int numRows, boolean isMessageCenter) {
        if (rowData != null) {
            if (!rowData.hideBottomDivider) {
                View view = tableScreen.createSeparator(false, isMessageCenter);
                if (tableScreen.screen.name.equalsIgnoreCase("MessageCenter")) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.rightMargin = 0;
                    params.leftMargin = Math.round(tableScreen.activity.getResources().getDimension(DimenIds.message_row_left_margin));
                    view.setLayoutParams(params);
                }
                if (linearLayout != null) {
                    linearLayout.addView(view);
                }
                else {
                    tableScreen.container.addView(view, numRows);
                }
            }
        }
    }

    protected void showBrandBadge(TableRowData rowData) {
        View brandBadge = findViewById(ResourceIds.rl_brand_badge);

        if (rowData.isBranded && brandBadge != null)
            brandBadge.setVisibility(VISIBLE);
    }

    /**
     * A non-empty brand colour tints the arrow. With showCarrot false the arrow becomes INVISIBLE,
     * so it keeps its space.
     */
    protected void applyBrandColor(TableRowData rowData) {
        ImageView icon = (ImageView) findViewById(ResourceIds.iv_arrow);
        if (icon != null) {
            if (rowData.brandColor != null && !rowData.brandColor.isEmpty())
                icon.setColorFilter(ColorUtils2.parseColor(getContext(), rowData.brandColor));
            if (!rowData.showCarrot)
                icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Action-prefix URLs go straight to tableScreen.openLink. Any other URL shows a dialog with
     * one "Continue" action plus the system cancel label. Continue uses the bar colour; a blank or
     * white bar colour becomes lightBlue on white or clear backgrounds and the background colour
     * otherwise. For example, bar "" on background "navy" gives "navy". Continue runs a
     * LinkClickListener that opens the URL.
     */
    private void handleLinkClick(String linkUrl, final TableScreen tableScreen, View view) {
        if (linkUrl.startsWith("http://gardafen/action/")) {
            tableScreen.openLink(linkUrl);
        } else {
            ArrayList<Field> actions = new ArrayList<>();

            final String selectedColor = tableScreen.screen.barColor;

            Field okay = new Field();
            okay.title = SdkCore.config.localize("Continue");
            okay.color = selectedColor;
            if (selectedColor.isEmpty() || selectedColor.equalsIgnoreCase("white")) {
                if (tableScreen.screen.backgroundColor.equalsIgnoreCase("white") || tableScreen.screen.backgroundColor.equalsIgnoreCase("clear")) {
                    okay.color = "lightBlue";
                } else {
                    okay.color = tableScreen.screen.backgroundColor;
                }
            }
            okay.clickActionListener = new LinkClickListener(TableRow.this, linkUrl);
            actions.add(okay);

            final String title = SdkCore.config.localize("Opening link...");
            final String description = SdkCore.config.localize("You will be redirected to an external webpage");
            final String cancel = tableScreen.activity.getString(android.R.string.cancel);

            MainActivity.instance.showDialog(title, null, description, cancel, actions, false, null);
        }
    }

    /**
     * Acts only when disableEllipsize is set: truncation is removed, and plain-text bodies are
     * capped at 12 lines; HTML bodies get 99 lines in bindBodyText.
     */
    protected void applyEllipsize(TableRowData rowData) {
        if (rowData.disableEllipsize) {
            bodyView = findViewById(ResourceIds.tv_body);
            if (bodyView != null) {
                bodyView.setEllipsize(null);
                if (!rowData.useHTMLBody) {
                    bodyView.setMaxLines(12);
                }
            }
        }
    }

    /**
     * In the V1 format, each "links" entry has a "string" and an array of "url"s. For each
     * non-empty URL, the next occurrence of the string is linked, using subLabel if it contains
     * the string and subLabelLower otherwise. The offset restarts per entry and advances per URL,
     * so two URLs for "here" link the first and second "here" one each. A JSONException stops the
     * remaining entries and is logged.
     */
    protected void applyLinks(final TableScreen tableScreen, TableRowData rowData) {
        if (rowData.rawData != null && rowData.rawData.has("links")) {
            JSONArray jsonArray;

            try {
                jsonArray = rowData.rawData.getJSONArray("links");
                if (jsonArray.length() > 0) {

                    for (int t = 0; t < jsonArray.length(); t++) {
                        String linkString = jsonArray.getJSONObject(t).getString("string");
                        JSONArray linkLoc = jsonArray.getJSONObject(t).getJSONArray("url");

                        int iterator = 0;

                        for (int i = 0; i< linkLoc.length(); i++) {
                            String providedLinkUrl = linkLoc.optString(i, "");

                            if (!providedLinkUrl.isEmpty() && rowData.subLabel.toString().contains(linkString)) {
                                iterator = applyLinkSpan(providedLinkUrl, tableScreen,
                                        rowData.subLabel, linkString, iterator);
                            }
                            else if (!providedLinkUrl.isEmpty() && rowData.subLabelLower.toString().contains(linkString)) {
                                    iterator = applyLinkSpan(providedLinkUrl, tableScreen,
                                            rowData.subLabelLower, linkString, iterator);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger2.logError(TableRow.this, "Error parsing link V1.");
            }
        }
    }

    /**
     * Returns the index just past the match, so repeated calls walk forward through the text. For
     * "see here and here" with offset 0, "here" is linked at 4..8 and 8 is returned; the next call
     * links 13..17 and returns 17.
     */
    private int applyLinkSpan(String providedLinkUrl, final TableScreen tableScreen,
                              Spannable subLabel, String linkString, int iterator) {

        // If the string is not found after the offset, startResult is -1 and no span is set.
        int startResult = subLabel.toString().indexOf(linkString, iterator);
        if (startResult < 0) return iterator;
        iterator = startResult + linkString.length();

        if (!providedLinkUrl.isEmpty() && subLabel.toString().contains(linkString)) {
            final String linkUrl = providedLinkUrl;

            // Action-prefix URLs go to openLink; others show a "Go to Browser" dialog whose "Okay"
            // action starts ACTION_VIEW from the screen's activity, with the same colour choice as
            // handleLinkClick.
            subLabel.setSpan(new HighlightableLinkSpan() {
                public void onClick(View widget) {
                    if (linkUrl.startsWith("http://gardafen/action/")) {
                        tableScreen.openLink(linkUrl);
                    } else {
                        ArrayList<Field> actions = new ArrayList<>();

                        final String selectedColor = tableScreen.screen.barColor;

                        Field okay = new Field();
                        okay.title = SdkCore.config.localize("Okay");
                        okay.color = selectedColor;
                        if (selectedColor.isEmpty() || selectedColor.equalsIgnoreCase("white")) {
                            if (tableScreen.screen.backgroundColor.equalsIgnoreCase("white") || tableScreen.screen.backgroundColor.equalsIgnoreCase("clear")) {
                                okay.color = "lightBlue";
                            } else {
                                okay.color = tableScreen.screen.backgroundColor;
                            }
                        }
                        okay.clickActionListener = new ClickActionListener() {
                            @Override
                            public void onClick(Field selectedField) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(linkUrl));
                                tableScreen.activity.startActivity(i);
                            }
                        };

                        actions.add(okay);



                        final String title = SdkCore.config.localize("Go to Browser");
                        final String description = SdkCore.config.localize("You will be redirected to an external webpage");
                        final String cancel = tableScreen.activity.getString(android.R.string.cancel);

                        tableScreen.activity.showDialog(title, null, description, cancel, actions, false, null);
                    }
                }
            }, startResult, startResult + linkString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The link text colour follows the dialog rule, except that blank or white bar colours
            // on white or clear backgrounds become "purple" here.
            String barColor = tableScreen.screen.barColor;
            if (barColor.isEmpty() || barColor.equalsIgnoreCase("white")) {
                if (tableScreen.screen.backgroundColor.equalsIgnoreCase("white") || tableScreen.screen.backgroundColor.equalsIgnoreCase("clear")) {
                    barColor = "purple";
                } else {
                    barColor = tableScreen.screen.backgroundColor;
                }
            }
            int blueResourceId = ColorUtils2.parseColor(tableScreen.activity, barColor);
            // Both spans are exclusive at each end, so text inserted right before or after the
            // link stays unlinked.
            subLabel.setSpan(new ForegroundColorSpan(blueResourceId), startResult, startResult + linkString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return iterator;
    }

    /**
     * When the row gains accessibility focus, in voice-assistant mode with SdkCore disabled, an
     * empty content description is filled from the row's accessibility label. Descriptions set
     * earlier are kept, and the event is always passed to the superclass.
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            if (SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled) {
                if (getContentDescription() == null || getContentDescription().toString().isEmpty()) {
                    if (rowData != null && rowData.getAccessibilityLabel() != null && !rowData.getAccessibilityLabel().isEmpty()) {
                        setContentDescription(rowData.accessibilityLabel);
                    }
                }
            }
        }
        super.sendAccessibilityEvent(eventType);
    }

    /**
     * cell_data.selectable, when present, sets both enabled and showCarrot, so it decides tap
     * handling in setRowClickAction and arrow visibility in applyBrandColor; it has to run before
     * them to count. Without the key, both keep their values.
     */
    public void setSelectableStatus(TableRowData rowData) {
        if (rowData.rawData != null) {
            JSONObject cellData = rowData.rawData.optJSONObject("cell_data");
            if (cellData != null && cellData.has("selectable")) {
                rowData.enabled = rowData.showCarrot = cellData.optBoolean("selectable");
            }
        }
    }

    /**
     * In the V2 format, each entry has one "url", one "string" and an optional bracketed "range"
     * such as "{12,4}", whose first number (12) becomes the search offset. Without a range, the
     * search continues where the previous entry's match ended, because the offset is shared across
     * entries. A range with no comma or a non-numeric start restarts at 0.
     */
    protected void applyLinksV2(final TableScreen tableScreen, TableRowData rowData) {
        if (rowData.rawData != null && rowData.rawData.has("links")) {
            JSONArray jsonArray;

            try {
                jsonArray = rowData.rawData.getJSONArray("links");
                if (jsonArray.length() > 0) {

                    int iterator = 0;
                    for (int t = 0; t < jsonArray.length(); t++) {
                        String linkUrl = jsonArray.getJSONObject(t).getString("url");
                        String linkString = jsonArray.getJSONObject(t).getString("string");

                        String range = jsonArray.getJSONObject(t).optString("range", "");

                        if (!range.isEmpty()) {
                            String bounds = range.substring(1, range.length() - 1);
                            iterator = 0;
                            try {
                                iterator = Integer.parseInt(bounds.substring(0, bounds.indexOf(",")));
                            } catch (Exception e) {
                                //do nothing
                            }
                        }

                        if (!linkUrl.isEmpty() && rowData.subLabel.toString().contains(linkString)) {
                            iterator = applyLinkSpan(linkUrl, tableScreen,
                                    rowData.subLabel, linkString, iterator);
                        } else if (!linkUrl.isEmpty() && rowData.subLabelLower.toString().contains(linkString)) {
                            iterator = applyLinkSpan(linkUrl, tableScreen,
                                    rowData.subLabelLower, linkString, iterator);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger2.logError(TableRow.this, "Error parsing link V2.");
            }
        }
    }

    /**
     * A null or empty subLabelLower leaves the body view untouched; plain bodies are set directly.
     */
    protected void bindBodyText(TableRowData rowData, TableScreen tableScreen) {
        if (rowData.subLabelLower != null && !rowData.subLabelLower.toString().isEmpty()) {
            bodyView = findViewById(ResourceIds.tv_body);
            if (bodyView != null) {
                bodyView.setVisibility(View.VISIBLE);
                if (rowData.useHTMLBody) {
                    // Trailing <br>, <br/> and <br /> tags and whitespace are stripped until none
                    // remain: "Hi<br> <br/>" loses "<br/>", is trimmed to "Hi<br>", then becomes
                    // "Hi".
                    boolean editingText;
                    String formattedLabel = rowData.subLabelLower.toString().trim();
                    do {
                        editingText = false;
                        if (formattedLabel.lastIndexOf(">") == (formattedLabel.length()-1)) {
                            if (formattedLabel.endsWith("<br>")) {
                                formattedLabel = formattedLabel.substring(0, formattedLabel.length()-4);
                                editingText = true;
                            }
                            if (formattedLabel.endsWith("<br/>")) {
                                formattedLabel = formattedLabel.substring(0, formattedLabel.length()-5);
                                editingText = true;
                            }
                            if (formattedLabel.endsWith("<br />")) {
                                formattedLabel = formattedLabel.substring(0, formattedLabel.length()-6);
                                editingText = true;
                            }

                            formattedLabel = formattedLabel.trim();
                        }
                    } while (editingText);

                    // Each run of eight spaces becomes an em-space entity, so the indentation
                    // survives HTML parsing.
                    formattedLabel = formattedLabel.replaceAll("        ", "&emsp;").trim();

                    bodyView.setMaxLines(99);
                    // The HTML body is split into plain and link cells below bodyView.
                    addCollapsibleCells(buildLinkedText(formattedLabel, tableScreen), tableScreen);
                } else {
                    bodyView.setText(rowData.subLabelLower);
                }
                // Link movement and bindRow apply only when subLabelLower already holds link
                // spans, which applyLinks and applyLinksV2 add; the HTML cells are separate views.
                if (rowData.subLabelLower.getSpans(0, rowData.subLabelLower.toString().length() - 1, HighlightableLinkSpan.class).length > 0) {
                    bodyView.setMovementMethod(LinkMovementMethod.getInstance());
                    ((TDTextView) bodyView).bindRow(tableScreen, rowData);
                }
            }
        }
    }

    /**
     * Handles anchors from the last one backwards. Html.fromHtml keeps the placeholders, the
     * quoted URL and the stray ">" as text. From {td link}"u">Go{link} it takes the URL between
     * the quotes (start + 10 skips the 9-character placeholder and the quote), stores key {td
     * link}"u">Go with value "u", spans the range, and then deletes the markup, leaving "Go"
     * linked in purple.
     */
    private Spanned buildLinkedText(String origText, TableScreen tableScreen) {
        if (origText == null || origText.isEmpty()) return new SpannableStringBuilder();

        // Anchors become placeholders so link text and URL can still be located after HTML parsing
        String intermediateText = origText.replaceAll("<a href=", "{td link}")
                .replaceAll("</a>", "{link}");

        if (intermediateText.contains("{td link}")) {
            SpannableStringBuilder completedString = new SpannableStringBuilder(Html.fromHtml(intermediateText));

            while (completedString.toString().contains("{td link}")) {
                int startPos = completedString.toString().lastIndexOf("{td link}");
                int linkUrlTag = completedString.toString().indexOf("'>", startPos);
                // A result of 1 or less, mainly -1 when there is no single-quoted "'>", falls back
                // to the double-quoted form.
                if (linkUrlTag <= 1) {
                    linkUrlTag = completedString.toString().indexOf("\">", startPos);
                }
                int endPos = completedString.toString().lastIndexOf("{link}");
                String linkNum = completedString.toString().substring(startPos + 10, completedString.toString().indexOf(">", startPos) - 1);

                String linkString = completedString.subSequence(startPos, endPos).toString();

                links.put(linkString, linkNum);

                // This span marks the link range only; taps are handled by the cell listeners in
                // addCollapsibleCells, which find the URL through the links map.
                HighlightableLinkSpan clickSpan = new HighlightableLinkSpan() {
                    public void onClick(View widget) {
                    }
                };
                completedString.setSpan(clickSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                completedString.setSpan(new ForegroundColorSpan(ColorUtils2.parseColor(MainActivity.instance, "purple")), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The trailing "{link}" is removed first, because deleting the earlier prefix
                // first would shift endPos.
                completedString.replace(endPos, endPos + 6, "");
                completedString.replace(startPos, linkUrlTag + 2, "");
            }


            return completedString;
        } else {
            return Html.fromHtml(intermediateText);
        }
    }

    /**
     * Splits the text at every HighlightableLinkSpan boundary, so pieces alternate between plain
     * and link text. For example, "Read Go now" with "Go" linked gives "Read ", "Go" and " now".
     * Empty text still yields one empty piece.
     */
    private void addCollapsibleCells(Spanned linkMapString, final TableScreen tableScreen) {
        ArrayList<CharSequence> cells = new ArrayList<>();
        int position = 0;
        int length = linkMapString.length();


        do {
            int start = position;
            position = linkMapString.nextSpanTransition(position, linkMapString.length(), HighlightableLinkSpan.class);

            cells.add(linkMapString.subSequence(start, position));
        } while (position < length);

        // The first piece reuses bodyView. Each later piece is a new TDTextView added to the same
        // parent with a RelativeLayout BELOW rule under the previous piece.
        ViewGroup parent = (ViewGroup) bodyView.getParent();
        View anchor = bodyView;

        for(int i = 0; i < cells.size(); i++) {
            TextView cell;

            if (i == 0) {
                cell = bodyView;
            } else {
                cell = new TDTextView(bodyView.getContext(), null);
                // A fresh ID lets the next piece anchor below this one.
                cell.setId(View.generateViewId());
                cell.setTextColor(Color.BLACK);
                cell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, anchor.getId());
                cell.setLayoutParams(lp);

                parent.addView(cell);

                // Even indexes are treated as plain text and odd ones as links. A link piece's URL
                // is looked up by its text, and a tap goes through handleLinkClick.
                if (i % 2 == 0) {
                    //not a link
                    cell.setTag("collapsible");
                } else {
                    cell.setTag("collapsible_link");
                    //link
                    final String linkUrl = findLinkUrl(cells.get(i).toString());

                    if (linkUrl != null && !linkUrl.isEmpty()) {
                        cell.setOnClickListener(v -> {
                            handleLinkClick(linkUrl, tableScreen, v);
                        });
                    }
                    // For ActionTableRow only, link pieces with a URL get a
                    // BaseTextAccessibilityDelegate whose supplier returns TRUE; pieces without a
                    // URL get a delegate built from bodyView and this row.
                    if (this instanceof ActionTableRow) {
                        if (linkUrl != null && !linkUrl.isEmpty()) {
                            ViewCompat.setAccessibilityDelegate(
                                    cell,
                                    new BaseTextAccessibilityDelegate(
                                            cell,
                                            () -> Boolean.TRUE));
                        } else {
                            ViewCompat.setAccessibilityDelegate(
                                    cell,
                                    new TextViewAccessibilityDelegate(
                                            bodyView,
                                            (ActionTableRow) this));
                        }
                    }
                }
            }

            cell.setText(cells.get(i));
            anchor = cell;
        }
    }

    /**
     * Matches by containment, because keys still carry the placeholder and URL prefix; when
     * several keys contain the text, HashMap iteration order decides which URL is returned.
     */
    private String findLinkUrl(String linkString) {
        Set<String> keys = links.keySet();

        for (String key : keys) {
            if (key.contains(linkString))
                return (String) links.get(key);
        }

        return null;
    }

    /**
     * Whenever the view exists it is made visible with a gray border before the source is chosen.
     */
    protected void bindThumbnail(TableScreen tableScreen, TableRowData rowData) {
        WebImageView thumbnail = (WebImageView) findViewById(ResourceIds.iv_thumbnail);
        if (thumbnail != null) {
            thumbnail.setBorder("gray");
            thumbnail.setVisibility(View.VISIBLE);
            // A path starting with "/" loads as a local path. "Gardafen" shows the bundled logo,
            // any other value loads as a URL, and an empty or null value falls back to the logo.
            if (rowData.thumbnail != null && !rowData.thumbnail.isEmpty() && rowData.thumbnail.startsWith("/")) {
                thumbnail.loadImage(rowData.thumbnail, false);
            } else if (rowData.thumbnail != null && !rowData.thumbnail.isEmpty() && rowData.thumbnail.equals("Gardafen")) {
                thumbnail.setImageResourceId(DrawableIds.td_gardafen_logo);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (rowData.thumbnail != null && !rowData.thumbnail.isEmpty()) {
                thumbnail.loadImage(rowData.thumbnail, true);
            } else {
                thumbnail.setImageResourceId(DrawableIds.td_gardafen_logo);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    /**
     * Provider rows and the empty-inbox placeholder leave the badge as it was. Otherwise the badge
     * shows the thread count when it is positive, e.g. 3 threads show "3", and is hidden at zero
     * or when there is no message.
     */
    protected void bindBadgeCount(TableRowData rowData) {
        badgeView = (TDTextView) findViewById(ResourceIds.tv_badge_count);

        if (badgeView != null && !(rowData instanceof ProviderTableRowData)
                && !rowData.nameLabel.equals("YOU HAVE NO MESSAGES")) {
            if (rowData.tdMessage != null && rowData.tdMessage.numThreads > 0) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(String.format("%d", rowData.tdMessage.numThreads));
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null or empty name label displays as empty text and is replaced by the configured title
     * prefix, a space and the localized "Auto Response".
     */
    protected TextView bindTitle(TableRowData rowData) {
        titleView = (TextView) findViewById(ResourceIds.tv_label);
        if (titleView != null) {
            titleView.setText(rowData.nameLabel);
            if ("".contentEquals(titleView.getText())) {
                titleView.setText(SdkCore.config.getTitlePrefix() + " " + SdkCore.config.localize("Auto Response"));
            }

            // SimpleTableRow centres the title vertically instead of pinning it to the top.
            if (this instanceof  SimpleTableRow) {
                ((LayoutParams) titleView.getLayoutParams()).removeRule(ALIGN_PARENT_TOP);
                ((LayoutParams) titleView.getLayoutParams()).addRule(CENTER_VERTICAL);
            }

            // Providers not accepting new patients get a red title.
            if (rowData instanceof  ProviderTableRowData && ((ProviderTableRowData) rowData).bhNotAcceptingNewPatients) {
                titleView.setTextColor(MainActivity.instance.getResources().getColor(ColorIds.red));
            }
        }
        return titleView;
    }

    /**
     * Assigns the field inside the condition; the label is hidden when it is null or empty.
     */
    protected void bindRightLabel(TableRowData rowData) {
        if ((rightLabelView = (TextView) findViewById(ResourceIds.tv_right_label)) != null) {
            if (rowData.rightLabel != null && !rowData.rightLabel.isEmpty()) {
                rightLabelView.setText(rowData.rightLabel);
                rightLabelView.setVisibility(View.VISIBLE);
            } else {
                rightLabelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Visibility is not changed here; a null sender label shows as empty text.
     */
    protected void bindSenderLabel(TableRowData rowData) {
        senderView = (TextView) findViewById(ResourceIds.tv_sender);
        if (senderView != null) {
            senderView.setText(rowData.messageSenderLabel);
        }
    }
}
