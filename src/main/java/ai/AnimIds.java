package ai;

import com.gardafen.members.sdk.R;

public final class AnimIds {
    public static final int modal_enter = R.anim.modal_enter;
    public static final int modal_exit = R.anim.modal_exit;
}
