/*
 * Constants that copy two string resource ids from the SDK's R class.
 */
package app.res;

import com.gardafen.members.sdk.R;

public final class StringIds {
    public static final int kinsaIntentAction = R.string.kinsaIntentAction;
    public static final int kinsaPackageName = R.string.kinsa_package_name;
}
