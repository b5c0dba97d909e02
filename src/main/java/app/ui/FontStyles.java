/*
 * Builds TDFont values for the UI from the SDK's regular, medium, bold and light typefaces and
 * dimension resources read through SdkCore.getContext. The base methods create a new TDFont at a
 * resource text size on each call. Every other method starts from one of them and resizes it with
 * withSmallBodySize, withMediumBodySize, withHeaderSize or fontWithSize, or applies inBold.
 * fontForKey maps style-key strings onto these builders for lookup by name. Resources are read on
 * every call, so the SDK context and typefaces must be set before any method runs.
 */
package app.ui;

import ai.DimenIds;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.TDFont;

public abstract class FontStyles {
    /**
     * Bold typeface at bodyTextSize, converted to whole pixels by getDimensionPixelSize.
     */
    public static final TDFont boldFont() {
        return new TDFont(SdkCore.boldFont,
                SdkCore.getContext().getResources().getDimensionPixelSize(DimenIds.bodyTextSize));
    }

    /**
     * Same typeface as boldFont but sized from largeBodyTextSize.
     */
    public static final TDFont boldFontLarge() {
        return new TDFont(SdkCore.boldFont,
                SdkCore.getContext().getResources().getDimensionPixelSize(DimenIds.largeBodyTextSize));
    }

    public static final TDFont detailFont() {
        return regularFont().withSmallBodySize(SdkCore.getContext());
    }

    /**
     * Error text reuses mediumFont unchanged.
     */
    public static final TDFont errorFont() {
        return mediumFont();
    }

    public static final TDFont fieldBodyFont() {
        return regularFont();
    }

    public static final TDFont fieldHeaderFont() {
        return regularFont().withHeaderSize(SdkCore.getContext());
    }

    public static final TDFont fieldTitleFont() {
        return regularFont();
    }

    /**
     * Maps a style key to its font, and any key not listed falls back to regularFont. A null key
     * throws NullPointerException from the string switch. Several keys share one builder, and the
     * private dialog fonts are reached only through here. For example, cell_to_action_button_font
     * returns mediumSmallFont, the medium typeface at the small body size.
     */
    public static final TDFont fontForKey(String key) {
        switch (key) {
            case "field_header_font":
                return fieldHeaderFont();
            case "list_cell_title_font":
                return listCellTitleFont();
            case "medium_font_medium_size":
                return mediumFont().withMediumBodySize(SdkCore.getContext());
            case "error_font":
                return errorFont();
            case "light_font_medium_size":
                return lightFont().withMediumBodySize(SdkCore.getContext());
            case "field_title_label_font":
                return fieldTitleFont();
            case "message_header_title_font":
                return messageHeaderTitleFont();
            case "form_cell_subtitle_font":
                return formCellSubtitleFont();
            case "slider_option_font":
                return sliderOptionFont();
            case "regular_font_medium_size":
                return regularFont().withMediumBodySize(SdkCore.getContext());
            case "message_body_font":
                return messageBodyFont();
            // Applies inBold to the regular body font rather than returning boldFont.
            case "field_body_font_in_bold":
                return fieldBodyFont().inBold();
            case "message_thread_sublabel_font":
                return messageThreadSublabelFont();
            case "bold_font":
                return boldFont();
            case "regular_font":
                return regularFont();
            case "pin_button_font":
                return pinButtonFont();
            case "message_thread_name_font":
                return messageThreadNameFont();
            case "initials_font":
                return initialsFont();
            case "light_font":
                return lightFont();
            case "cell_to_action_button_font":
                return mediumSmallFont();
            case "list_cell_subtitle_font":
                return listCellSubtitleFont();
            case "dialog_text_font":
                return dialogTextFont();
            case "message_thread_date_font":
                return messageThreadDateFont();
            case "message_title_font":
                return messageTitleFont();
            case "dialog_button_font":
                return dialogButtonFont();
            case "message_subtitle_font":
                return messageSubtitleFont();
            case "field_body_font":
                return fieldBodyFont();
            case "medium_font":
                return mediumFont();
            case "tag_label_font":
                return tagLabelFont();
            case "dialog_title_font":
                return dialogTitleFont();
            default:
                return regularFont();
        }
    }

    public static final TDFont formCellSubtitleFont() {
        return lightFont();
    }

    public static final TDFont initialsFont() {
        return boldFont();
    }

    /**
     * Regular typeface sized from largeBodyTextSize instead of bodyTextSize.
     */
    public static final TDFont largeRegularFont() {
        return new TDFont(SdkCore.regularFont,
                SdkCore.getContext().getResources().getDimensionPixelSize(DimenIds.largeBodyTextSize));
    }

    /**
     * Light typeface at the body size; formCellSubtitleFont and pinButtonFont build on it.
     */
    public static final TDFont lightFont() {
        return new TDFont(SdkCore.lightFont,
                SdkCore.getContext().getResources().getDimensionPixelSize(DimenIds.bodyTextSize));
    }

    public static final TDFont listCellSubtitleFont() {
        return regularFont().withMediumBodySize(SdkCore.getContext());
    }

    public static final TDFont listCellTitleFont() {
        return mediumFont().withMediumBodySize(SdkCore.getContext());
    }

    /**
     * Medium typeface at the body size, the base of the error, title and tag fonts.
     */
    public static final TDFont mediumFont() {
        return new TDFont(SdkCore.mediumFont,
                SdkCore.getContext().getResources().getDimensionPixelSize(DimenIds.bodyTextSize));
    }

    public static final TDFont mediumSmallFont() {
        return mediumFont().withSmallBodySize(SdkCore.getContext());
    }

    public static final TDFont messageBodyFont() {
        return fieldBodyFont();
    }

    public static final TDFont messageHeaderTitleFont() {
        return mediumFont().withMediumBodySize(SdkCore.getContext());
    }

    public static final TDFont messageSubtitleFont() {
        return regularFont();
    }

    public static final TDFont messageThreadDateFont() {
        return regularFont().withSmallBodySize(SdkCore.getContext());
    }

    public static final TDFont messageThreadNameFont() {
        return regularFont();
    }

    public static final TDFont messageThreadSublabelFont() {
        return regularFont().withSmallBodySize(SdkCore.getContext());
    }

    public static final TDFont messageTitleFont() {
        return regularFont();
    }

    /**
     * Light typeface resized to the pinButtonTextSize dimension.
     */
    public static final TDFont pinButtonFont() {
        return lightFont().fontWithSize(SdkCore.getContext(), DimenIds.pinButtonTextSize);
    }

    /**
     * Regular typeface at the body size; most derived fonts and the fontForKey fallback start
     * here.
     */
    public static final TDFont regularFont() {
        return new TDFont(SdkCore.regularFont,
                SdkCore.getContext().getResources().getDimensionPixelSize(DimenIds.bodyTextSize));
    }

    /**
     * The three dialog fonts are private and reached only through fontForKey.
     */
    private static final TDFont dialogButtonFont() {
        return boldFont().fontWithSize(SdkCore.getContext(), DimenIds.dialogTextSize);
    }

    private static final TDFont dialogTextFont() {
        return regularFont().fontWithSize(SdkCore.getContext(), DimenIds.dialogTextSize);
    }

    private static final TDFont dialogTitleFont() {
        return mediumFont().fontWithSize(SdkCore.getContext(), DimenIds.dialogTitleTextSize);
    }

    /**
     * Like boldFontLarge, detailFont, largeRegularFont, subtitleFont and titleFont, it has no key
     * in fontForKey and is reached only by a direct call.
     */
    public static final TDFont sectionTitleFont() {
        return mediumFont().withMediumBodySize(SdkCore.getContext());
    }

    public static final TDFont sliderOptionFont() {
        return regularFont().withSmallBodySize(SdkCore.getContext());
    }

    public static final TDFont subtitleFont() {
        return regularFont().fontWithSize(SdkCore.getContext(), DimenIds.subtitleTextSize);
    }

    public static final TDFont tagLabelFont() {
        return mediumFont().fontWithSize(SdkCore.getContext(), DimenIds.tagLabelTextSize);
    }

    public static final TDFont titleFont() {
        return regularFont().fontWithSize(SdkCore.getContext(), DimenIds.titleTextSize);
    }
}
