package ai;

import com.gardafen.members.sdk.R;

public final class LayoutIds {
    public static final int pharmacyRow = R.layout.pharmacy_row;
    public static final int screen_view = R.layout.screen_view;
    public static final int screen_view_container = R.layout.screen_view_container;
    public static final int screen_view_footer = R.layout.screen_view_footer;
    public static final int screen_view_kiosk = R.layout.screen_view_kiosk;
    public static final int tdm2_webview_modal = R.layout.tdm2_webview_modal;
}
