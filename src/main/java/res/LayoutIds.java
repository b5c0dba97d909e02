package res;

import com.gardafen.members.sdk.R;

public final class LayoutIds {
    public static final int childScreenFrame = R.layout.childScreenFrame;
}
