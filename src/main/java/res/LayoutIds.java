package res;

import com.gardafen.members.sdk.R;

public final class LayoutIds {
    public static final int childScreenFrame = R.layout.childScreenFrame;
    public static final int autocomplete_item = R.layout.autocomplete_item;
}
