package app.res;

import com.gardafen.members.sdk.R;

public final class BoolIds {
    public static final int hideDebugOptions = R.bool.hideDebugOptions;
}
