/*
 * Java constants that copy boolean resource ids from the SDK's R class.
 */
package app.res;

import com.gardafen.members.sdk.R;

public final class BoolIds {
    public static final int hideDebugOptions = R.bool.hideDebugOptions;
    public static final int analyticsEnabled = R.bool.analyticsEnabled;
    public static final int logoTouchDisabled = R.bool.logoTouchDisabled;
}
