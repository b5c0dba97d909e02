package res;

import com.gardafen.members.sdk.R;

public final class ColorIds {
    public static final int acceptDisabled = R.color.acceptDisabled;
    public static final int acceptEnabled = R.color.acceptEnabled;
    public static final int separator = R.color.separator;
    public static final int editTextHint = R.color.editTextHint;
    public static final int noOptionText = R.color.noOptionText;
    public static final int actionText = R.color.actionText;
}
