/*
 * Java constants that copy drawable resource ids from the SDK's R class under the same names, with
 * one id for each attachment file type. They hold ids only, and the drawables are loaded through
 * Resources or a view.
 */
package app.res;

import com.gardafen.members.sdk.R;

public final class DrawableIds {
    public static final int DIALOG_BACKGROUND = R.drawable.DIALOG_BACKGROUND;
    public static final int STICKER_SHEET_BACKGROUND = R.drawable.STICKER_SHEET_BACKGROUND;
    public static final int attachmentDoc = R.drawable.attachmentDoc;
    public static final int attachmentDocx = R.drawable.attachmentDocx;
    public static final int attachmentGeneric = R.drawable.attachmentGeneric;
    public static final int attachmentGif = R.drawable.attachmentGif;
    public static final int attachmentPdf = R.drawable.attachmentPdf;
    public static final int attachmentXls = R.drawable.attachmentXls;
    public static final int attachmentXlsx = R.drawable.attachmentXlsx;
    public static final int btn_default = R.drawable.btn_default;
    public static final int popup_question_background = R.drawable.popup_question_background;
}
