/*
 * Holds one SDK string resource id as a constant, read from the SDK's generated R class.
 */
package yh;

import com.gardafen.members.sdk.R;

public final class StringIds {
    public static final int newRelicApiKey = R.string.newRelicApiKey;
}
