/*
 * Boolean resource ids as Java constants; read the values through Resources.getBoolean with a
 * Context.
 */
package res;

import com.gardafen.members.sdk.R;

public final class BoolIds {
    public static final int certPinning = R.bool.certPinning;
    public static final int demoModeDisabled = R.bool.demoModeDisabled;
    public static final int disable_demo_mode = R.bool.disable_demo_mode;
    public static final int shortTimeouts = R.bool.shortTimeouts;
}
