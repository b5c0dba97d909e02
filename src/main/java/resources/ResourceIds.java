/*
 * Copies view ids from R.id into public static int fields; apart from one field noted below, each
 * keeps the name of its id resource.
 */
package resources;

import com.gardafen.members.sdk.R;

/**
 * templatedFieldTypeTag equals res.ResourceIds.templatedFieldTypeTag, both reading R.id. errorIcon
 * here is an R.id value, while resources.DrawableIds.errorIcon is an R.drawable value; the two are
 * different resource types and not interchangeable.
 */
public final class ResourceIds {
    /**
     * The iv_, tv_, rl_ and row_ prefixes belong to the resource names themselves, copied
     * unchanged.
     */
    public static final int iv_arrow = R.id.iv_arrow;
    public static final int iv_icon = R.id.iv_icon;
    public static final int iv_image_container = R.id.iv_image_container;
    public static final int iv_second_icon = R.id.iv_second_icon;
    public static final int iv_second_image_container = R.id.iv_second_image_container;
    public static final int iv_thumbnail = R.id.iv_thumbnail;
    public static final int progress_spinner = R.id.progress_spinner;
    public static final int resultText = R.id.resultText;
    public static final int rl_brand_badge = R.id.rl_brand_badge;
    public static final int row_data = R.id.row_data;
    public static final int tv_badge_count = R.id.tv_badge_count;
    public static final int tv_body = R.id.tv_body;
    public static final int tv_label = R.id.tv_label;
    public static final int tv_right_label = R.id.tv_right_label;
    public static final int tv_sender = R.id.tv_sender;
    public static final int tv_sublabel = R.id.tv_sublabel;
    public static final int tv_tag = R.id.tv_tag;
    /**
     * The field is named searchContainer but the id resource is content_layer, so layouts refer to
     * it as content_layer; search for that name when changing the view.
     */
    public static final int searchContainer = R.id.content_layer;
    public static final int templatedFieldTypeTag = R.id.templatedFieldTypeTag;
    public static final int signupScrollView = R.id.signupScrollView;
    public static final int details_table_row = R.id.details_table_row;
    public static final int cards_form_layout = R.id.cards_form_layout;
    public static final int formField = R.id.formField;
    public static final int visitDateTitle = R.id.visitDateTitle;
    public static final int calendarFrame = R.id.calendarFrame;
    public static final int previousMonthButton = R.id.previousMonthButton;
    public static final int nextMonthButton = R.id.nextMonthButton;
    public static final int calendarPicker = R.id.calendarPicker;
    public static final int visitTimesTitle = R.id.visitTimesTitle;
    public static final int timeSelectionGrid = R.id.timeSelectionGrid;
    public static final int errorContainer = R.id.errorContainer;
    public static final int errorIcon = R.id.errorIcon;
    public static final int errorMessage = R.id.errorMessage;
    /**
     * transitionSceneRoot is a different id resource from res.ResourceIds.transitionRoot.
     */
    public static final int transitionSceneRoot = R.id.transitionSceneRoot;
    public static final int documentMessageView = R.id.documentMessageView;
    public static final int imageMessageView = R.id.imageMessageView;
    public static final int attachmentDocument = R.id.attachmentDocument;
}
