package app;

import com.gardafen.members.sdk.R;

public final class BoolIds {
    public static final int hideGardafenLogo = R.bool.hideGardafenLogo;
}
