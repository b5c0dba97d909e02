/*
 * A constant that copies the transition animation resource id.
 */
package app.resources;

import com.gardafen.members.sdk.R;

public final class AnimIds {
    public static final int transition = R.anim.transition;
}
