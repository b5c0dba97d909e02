/*
 * Copies string resource ids from R.string into public static int fields; each is an id, and
 * Context.getString turns it into text at run time, in the current locale.
 */
package res;

import com.gardafen.members.sdk.R;

public final class StringIds {
    public static final int app_name = R.string.app_name;
    public static final int baseUrlDefault = R.string.baseUrlDefault;
    public static final int pubnubOrigin = R.string.pubnubOrigin;
    public static final int baseUrlEu = R.string.baseUrlEu;
    public static final int baseUrlUs = R.string.baseUrlUs;
    public static final int apiRequestToken = R.string.apiRequestToken;
    public static final int childScreenDescription = R.string.childScreenDescription;
    public static final int kinsa_package_name = R.string.kinsa_package_name;
}
