/*
 * Copies one layout id; searchResultItem holds R.layout.search_result_item.
 */
package resources;

import com.gardafen.members.sdk.R;

public final class LayoutIds {
    public static final int searchResultItem = R.layout.search_result_item;
}
