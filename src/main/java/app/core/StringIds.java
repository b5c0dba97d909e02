package app.core;

import com.gardafen.members.sdk.R;

public final class StringIds {
    public static final int dbKeyBase = R.string.dbKeyBase;
}
