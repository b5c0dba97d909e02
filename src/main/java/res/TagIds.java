package res;

import com.gardafen.members.sdk.R;

public final class TagIds {
    public static final int __td_sdk_automation_position = R.id.td_sdk_automation_position;
}
