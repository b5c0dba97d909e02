package res;

import com.gardafen.members.sdk.R;

public final class DrawableIds {
    public static final int headerButton = R.drawable.headerButton;
    public static final int ttsOff = R.drawable.ttsOff;
    public static final int ttsOn = R.drawable.ttsOn;
}
