package app.core;

import com.gardafen.members.sdk.R;

public final class LayoutIds {
    public static final int panelItem = R.layout.panel_item;
    public static final int messageInboxRow = R.layout.message_inbox_row;
    public static final int messageInboxEmptyRow = R.layout.message_inbox_empty_row;
    public static final int chatMessageField = R.layout.chat_message_field;
    public static final int filterRow = R.layout.filter_row;
    public static final int providerRow = R.layout.provider_row;
}
