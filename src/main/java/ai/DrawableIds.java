package ai;

import com.gardafen.members.sdk.R;

public final class DrawableIds {
    public static final int CHECKED_ICON = R.drawable.checked_icon;
    public static final int CHECK_BACKGROUND = R.drawable.check_background;
    public static final int activateIcon = R.drawable.activate_icon;
    public static final int callToActionBackground = R.drawable.call_to_action_background;
    public static final int fieldBackground = R.drawable.field_background;
    public static final int footerButtonBackground = R.drawable.footer_button_background;
    public static final int ic_emergency_mark = R.drawable.ic_emergency_mark;
    public static final int ic_md_close = R.drawable.ic_md_close;
    public static final int ic_menu = R.drawable.ic_menu;
    public static final int iconAudio = R.drawable.icon_audio;
    public static final int iconExcel = R.drawable.icon_excel;
    public static final int iconPdf = R.drawable.icon_pdf;
    public static final int iconUnknown = R.drawable.icon_unknown;
    public static final int iconWord = R.drawable.icon_word;
    public static final int loginIcon = R.drawable.login_icon;
    public static final int tdm2_ic_back = R.drawable.tdm2_ic_back;
}
