/*
 * Copies two bool resource ids; Resources.getBoolean reads their values.
 */
package resources;

import com.gardafen.members.sdk.R;

public final class BoolIds {
    public static final int configFlag = R.bool.configFlag;
    public static final int reloadStrings = R.bool.reloadStrings;
}
