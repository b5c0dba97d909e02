/*
 * A constant that copies the location icon drawable resource id.
 */
package app.resources;

import com.gardafen.members.sdk.R;

public final class DrawableIds {
    public static final int locationIcon = R.drawable.locationIcon;
}
