package ai;

import com.gardafen.members.sdk.R;

public final class StringIds {
    public static final int nav_bar_accessibility = R.string.nav_bar_accessibility;
    public static final int navbar_accessibility = R.string.navbar_accessibility;
    public static final int screen_accessibility = R.string.screen_accessibility;
}
