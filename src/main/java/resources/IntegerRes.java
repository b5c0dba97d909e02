/*
 * Copies one integer resource id; Resources.getInteger reads its value.
 */
package resources;

import com.gardafen.members.sdk.R;

public final class IntegerRes {
    public static final int piwikSiteId = R.integer.piwikSiteId;
}
