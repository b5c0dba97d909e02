/*
 * Exposes the SDK's custom state attribute ids as plain constants, so code can refer to them
 * without reaching into the resource class.
 */
package attrs;

import com.gardafen.members.sdk.R;

public final class StateAttributes {
    public static final int stateFocused = R.attr.stateFocused;
    public static final int stateDisabled = R.attr.stateDisabled;
    public static final int stateWarning = R.attr.stateWarning;
    public static final int stateError = R.attr.stateError;
    public static final int stateLocked = R.attr.stateLocked;
}
