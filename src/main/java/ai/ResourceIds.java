package ai;

import com.gardafen.members.sdk.R;

public final class ResourceIds {
    public static final int DIALOG_DONE_ID = R.id.dialogCloseButton;
    public static final int DIALOG_TITLE_ID = R.id.dialogTitle;
    public static final int ICON_VIEW_ID = R.id.ICON_VIEW_ID;
    public static final int OPTIONS_GROUP_ID = R.id.dialogOptionsGroup;
    public static final int back_button = R.id.back_button;
    public static final int center_logo = R.id.center_logo;
    public static final int close_button = R.id.close_button;
    public static final int fieldBottomDivider = R.id.fieldBottomDivider;
    public static final int fieldTitle = R.id.fieldTitle;
    public static final int logo_image = R.id.logo_image;
    public static final int menu_button = R.id.menu_button;
    public static final int menu_logo = R.id.menu_logo;
    public static final int modal_close_text = R.id.modal_close_text;
    public static final int modal_container = R.id.modal_container;
    public static final int modal_header = R.id.modal_header;
    public static final int modal_overlay = R.id.modal_overlay;
    public static final int modal_subtitle = R.id.modal_subtitle;
    public static final int modal_title = R.id.modal_title;
    public static final int nav_bar = R.id.nav_bar;
    public static final int nav_bar_container = R.id.nav_bar_container;
    public static final int nav_bar_overlay = R.id.nav_bar_overlay;
    public static final int nestedContainer = R.id.nestedContainer;
    public static final int page_title = R.id.page_title;
    public static final int pharmacyAddress = R.id.pharmacyAddress;
    public static final int pharmacyDistance = R.id.pharmacyDistance;
    public static final int pharmacyImage = R.id.pharmacyImage;
    public static final int pharmacyStoreName = R.id.pharmacyStoreName;
    public static final int refresh_layout = R.id.refresh_layout;
    public static final int screen_container = R.id.screen_container;
    public static final int screen_gesture = R.id.screen_gesture;
    public static final int secondary_close_button = R.id.secondary_close_button;
    public static final int sideTextEndAnchor = R.id.sideTextEndAnchor;
    public static final int sideTextStartAnchor = R.id.sideTextStartAnchor;
    public static final int spacer = R.id.spacer;
    public static final int title_bar = R.id.title_bar;
    public static final int web_view_spinner = R.id.web_view_spinner;
    public static final int webview = R.id.webview;
    public static final int content_layer = R.id.content_layer;
    public static final int overlay_layer = R.id.overlay_layer;
    public static final int background_layer = R.id.background_layer;
    public static final int background_image = R.id.background_image;
    public static final int scroll_view = R.id.scroll_view;
    public static final int footer_layer = R.id.footer_layer;
}
