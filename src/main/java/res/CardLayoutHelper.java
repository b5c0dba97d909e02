/*
 * View ids for the agreement screen's accept, cancel, title and web view, and for the card
 * container, as Java constants.
 */
package res;

import com.gardafen.members.sdk.R;

public final class CardLayoutHelper {
    public static final int agreementAccept = R.id.agreementAccept;
    public static final int agreementCancel = R.id.agreementCancel;
    public static final int agreementTitle = R.id.agreementTitle;
    public static final int agreementWebView = R.id.agreementWebView;
    public static final int cardContainer = R.id.cardContainer;
}
