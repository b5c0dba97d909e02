package res;

import com.gardafen.members.sdk.R;

public final class LayoutIds {
    public static final int childScreenFrame = R.layout.childScreenFrame;
    public static final int fieldRowHeader = R.layout.field_row_header;
    public static final int tableRow = R.layout.table_row;
}
