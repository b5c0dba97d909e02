/*
 * Builds one provider entry in a table screen. It inflates the provider row layout, tags itself
 * with its row data, and fills labels, icons and a profile image from a ProviderTableRowData
 * before adding itself to the parent. bindAll fixes the order: icon tinting, then the
 * provider-specific binders, then the shared base-class binders, and addRowView last. The binders
 * share view fields, and later ones change layout rules and visibility that earlier ones set, so
 * reordering the calls moves labels around.
 */
package app.filter;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import app.core.BoolIds;
import app.core.ColorIds;
import app.core.DimenIds;
import app.core.LayoutIds;
import app.core.ResourceIds;
import app.fields.StringFormats;
import app.screens.TableScreen;
import app.ui.ColorUtils2;
import app.ui.FontStyles;
import app.ui.SdkUtils;
import app.ui.TooltipPopup;
import app.ui.TypefaceSpan;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.ProviderTableRowData;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.WebImageView;
import com.gardafen.members.sdk.views.rows.TableRow;

import form.accessibility.BaseTextAccessibilityDelegate;

public final class ProviderTableRow extends TableRow
{
    private MainActivity activity;
    private TableScreen adapter;
    private LinearLayout parentLayout;
    private int position;
    private TextView vpcpLabel;
    private TextView graySubtitleLabel;
    private TextView locationLabel;
    private TextView profileLabel;
    private TextView availableNowLabel;
    private ImageView videoIcon;
    private ImageView prescribeIcon;
    private ImageView infoIcon;

    public ProviderTableRow(final MainActivity activity, final TableRowData rowData, final TableScreen adapter, final LinearLayout parentLayout, final int position) {
        super(activity);
        this.rowData = rowData;
        this.activity = activity;
        this.adapter = adapter;
        this.parentLayout = parentLayout;
        this.position = position;
        this.inflateView();
        // The keyed tag lets the row data be read back from this view with
        // getTag(ResourceIds.rowDataTag).
        this.setTag(ResourceIds.rowDataTag, this.rowData);
        this.bindAll();
    }

    /**
     * The delegate reports the fixed string s as its description. It gets the label's
     * hasOnClickListeners as a method reference, so that check runs whenever the delegate calls
     * it, not once here.
     */
    private AccessibilityDelegateCompat createAccessibilityDelegate(final TextView textView, final String s) {
        return new BaseTextAccessibilityDelegate(textView, textView::hasOnClickListeners) {
            @Override
            protected String getDescription() {
                return s;
            }
        };
    }

    /**
     * The %s placeholder receives nameLabel, so the spoken text names the provider.
     */
    private String profileLabelText(final ProviderTableRowData providerTableRowData) {
        return StringFormats.localizeOrFormat("Profile for %s", providerTableRowData.nameLabel);
    }

    protected void bindAll() {
        // Runs first because it assigns videoIcon and prescribeIcon, which bindIcons dereferences.
        this.tintIcons();
        // rowData must be a ProviderTableRowData or null; any other TableRowData makes this cast
        // throw ClassCastException. When it is null, only the base binders run.
        final ProviderTableRowData providerTableRowData = (ProviderTableRowData)this.rowData;
        if (providerTableRowData != null) {
            // Must come before bindProfileImage and bindVpcp. It leaves vpcpLabel null when there
            // is no VPCP text, and both of those methods branch on that null.
            this.initVpcpLabel(providerTableRowData.vpcpLabel);
            this.bindIcons(providerTableRowData);
            this.bindLocation(providerTableRowData);
            this.bindProfileImage(providerTableRowData);
            this.bindLanguages(providerTableRowData);
            this.bindProfile(providerTableRowData);
            // Runs before setRowClickAction and the other base binders, so any of them that read
            // showCarrot or enabled see the values it may clear.
            this.bindProviderSubLabel(providerTableRowData);
            this.bindAvailableNow(providerTableRowData);
            this.bindVpcp(providerTableRowData);
        }
        this.setRowClickAction(this.adapter, this.rowData, this);
        this.applyBrandColor(this.rowData);
        this.bindAttachmentImage(this.adapter, this.rowData);
        this.bindRightLabel(this.rowData);
        this.applyLinks(this.adapter, this.rowData);
        this.bindTitle(this.rowData);
        this.bindSubLabel(this.rowData);
        this.applyBackground(this.adapter, this.rowData, this.position);
        this.bindStoredImage(this.adapter, this.rowData);
        this.applyEllipsize(this.rowData);
        // The row joins its parent only after every binder has run.
        this.addRowView(this.adapter, this.rowData, this.position, this.parentLayout);
    }

    /**
     * Only ever makes icons visible (0); a false flag leaves the visibility the layout gave them.
     */
    private void bindIcons(final ProviderTableRowData providerTableRowData) {
        if (providerTableRowData.bhAcceptsVideo) {
            this.videoIcon.setVisibility(0);
        }
        if (providerTableRowData.bhCanPrescribe) {
            this.prescribeIcon.setVisibility(0);
        }
    }

    private void bindLocation(final ProviderTableRowData providerTableRowData) {
        this.locationLabel = (TextView)this.findViewById(ResourceIds.locationLabel);
        if (providerTableRowData.locationSubtitle != null && !providerTableRowData.locationSubtitle.isEmpty()) {
            this.locationLabel.setVisibility(0);
            this.locationLabel.setText(providerTableRowData.locationSubtitle);
            TDFont.setFont(this.locationLabel, FontStyles.listCellSubtitleFont());
            // A provider not accepting new patients gets its location drawn in the resIdOne color.
            if (providerTableRowData.bhNotAcceptingNewPatients) {
                this.locationLabel.setTextColor(this.activity.getResources().getColor(ColorIds.resIdOne));
            }
        }
        else {
            // Set to invisible (4) rather than gone, so the label keeps its place in the layout.
            // bindProfileImage runs afterwards and makes it visible again whenever a profile image
            // is present.
            this.locationLabel.setVisibility(4);
            this.locationLabel.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The visible text is always the localized word Profile, while accessibility services get the
     * longer per-provider description. A click passes the row's raw data to the adapter through
     * onProfileClick.
     */
    private void bindProfile(final ProviderTableRowData providerTableRowData) {
        (this.profileLabel = (TextView)this.findViewById(ResourceIds.profileLabel)).setTextColor(ColorUtils2.getPrimaryColor(this.activity));
        this.profileLabel.setText(SdkCore.config.localize("Profile"));
        final String profileLabelText = this.profileLabelText(providerTableRowData);
        this.setAccessibilityText(this.profileLabel, profileLabelText);
        this.profileLabel.setOnClickListener(view -> this.onProfileClick(view));
    }

    /**
     * Builds the sub-label text, prepending the localized not-accepting notice and a blank line
     * when bhNotAcceptingNewPatients is set. The notice is then searched for in the text, so a
     * sub-label that already contains it is styled and disabled the same way even without the
     * flag.
     */
    private void bindProviderSubLabel(final ProviderTableRowData providerTableRowData) {
        if (providerTableRowData.subLabel != null && !providerTableRowData.subLabel.toString().isEmpty()) {
            String translate = providerTableRowData.subLabel.toString().trim();
            if (providerTableRowData.bhNotAcceptingNewPatients) {
                translate = SdkCore.config.localize("Not accepting new patients") + "\n\n" + translate;
            }
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(SdkCore.config.localize(translate));
            SdkUtils.applyBoldLabels(spannableStringBuilder, translate);
            final String translate2 = SdkCore.config.localize("Not accepting new patients");
            final int index = translate.indexOf(translate2);
            // When the notice is found, the whole text takes the resIdOne color with
            // exclusive-exclusive bounds (33), and the notice itself is overlaid in bold black. If
            // localize returns the English text unchanged, the 26-character notice at index 0 gets
            // spans from 0 to 26.
            if (index != -1) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(ColorIds.resIdOne)), 0, translate.length(), 33);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ColorUtils2.parseColor(MainActivity.instance, "black")), index, index + translate2.length(), 0);
                spannableStringBuilder.setSpan(new TypefaceSpan(FontStyles.fieldBodyFont().inBold().getTypeface()), index, index + translate2.length(), 0);
                // Clears showCarrot and enabled on the shared row data, so the change outlasts
                // this method and reaches the base binders that follow.
                this.rowData.showCarrot = false;
                this.rowData.enabled = false;
            }
            ((TextView)this.findViewById(ResourceIds.subLabel)).setText(spannableStringBuilder);
        }
    }

    /**
     * With a profile image, shows the image and the location label, adds a green border of width 2
     * when availableNow is set, and anchors the VPCP label, sub-label and languages label to the
     * image. Without one, the image is gone (8) and the leading label is aligned to the parent's
     * left edge (rule 9).
     */
    private void bindProfileImage(final ProviderTableRowData providerTableRowData) {
        if (providerTableRowData.profileImage != null && !providerTableRowData.profileImage.isEmpty()) {
            final TextView textView = (TextView)this.findViewById(ResourceIds.subLabel);
            final TextView textView2 = (TextView)this.findViewById(ResourceIds.graySubtitleLabel);
            final TextView textView3 = (TextView)this.findViewById(ResourceIds.locationLabel);
            final WebImageView webImageView = (WebImageView)this.findViewById(ResourceIds.profileImage);
            textView3.setVisibility(0);
            webImageView.setVisibility(0);
            webImageView.loadImage(providerTableRowData.profileImage, false);
            if (!TextUtils.isEmpty(providerTableRowData.availableNow)) {
                webImageView.setBorderByColorName("green", 2);
            }
            RelativeLayout.LayoutParams layoutParams;
            if (this.vpcpLabel != null) {
                layoutParams = (RelativeLayout.LayoutParams)this.vpcpLabel.getLayoutParams();
            }
            else {
                layoutParams = null;
            }
            final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)textView.getLayoutParams();
            // Either flag places the labels beside the image; otherwise they go below it.
            if (this.adapter.activity.getResources().getBoolean(BoolIds.colorIdSeven) || this.adapter.activity.getResources().getBoolean(BoolIds.colorIdFive)) {
                // Rule 1 places each label to the right of the image; vpcpLabel is skipped when it
                // was never looked up. Only here does the image get a bottom margin of 20 times
                // defaultFontSize, which is 40 for a value of 2.0.
                if (layoutParams != null) {
                    layoutParams.addRule(1, webImageView.getId());
                }
                layoutParams2.addRule(1, webImageView.getId());
                ((RelativeLayout.LayoutParams)textView2.getLayoutParams()).addRule(1, webImageView.getId());
                ((RelativeLayout.LayoutParams)webImageView.getLayoutParams()).bottomMargin = Math.round(20.0f * SdkCore.defaultFontSize);
            }
            else if (layoutParams != null) {
                // Rule 3 stacks them: the VPCP label goes below the image and the sub-label below
                // the VPCP label. bindAvailableNow may later replace the sub-label's rule 3
                // anchor, because addRule on the same verb overwrites it.
                layoutParams.addRule(3, webImageView.getId());
                layoutParams2.addRule(3, this.vpcpLabel.getId());
            }
            else {
                layoutParams2.addRule(3, webImageView.getId());
            }
        }
        else {
            final WebImageView webImageView2 = (WebImageView)this.findViewById(ResourceIds.profileImage);
            if (webImageView2 != null) {
                webImageView2.setVisibility(8);
            }
            final TDTextView tdTextView = (TDTextView)this.findViewById(ResourceIds.leadingLabel);
            if (tdTextView != null) {
                ((RelativeLayout.LayoutParams)tdTextView.getLayoutParams()).addRule(9);
            }
        }
    }

    /**
     * The languages label is shown only for a non-empty graySubtitle. The bold span covers just
     * the localized prefix, because its length is taken before the subtitle is appended.
     */
    private void bindLanguages(final ProviderTableRowData providerTableRowData) {
        if (providerTableRowData.graySubtitle != null && !providerTableRowData.graySubtitle.isEmpty()) {
            this.graySubtitleLabel = (TextView)this.findViewById(ResourceIds.graySubtitleLabel);
            this.graySubtitleLabel.setVisibility(0);
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(SdkCore.config.localize("Languages: "));
            spannableStringBuilder.setSpan(new TypefaceSpan(FontStyles.fieldBodyFont().inBold().getTypeface()), 0, spannableStringBuilder.length(), 0);
            spannableStringBuilder.append(providerTableRowData.graySubtitle);
            this.graySubtitleLabel.setText(spannableStringBuilder);
            TDFont.setFont(this.graySubtitleLabel, FontStyles.fieldBodyFont());
        }
    }

    /**
     * For a non-empty availableNow, shows it bold and black at the availableNowTextSize dimension
     * in pixels (unit 0). It also re-anchors the sub-label below this label, replacing any below
     * rule that bindProfileImage set.
     */
    private void bindAvailableNow(final ProviderTableRowData providerTableRowData) {
        if (!TextUtils.isEmpty(providerTableRowData.availableNow)) {
            final TypefaceSpan typefaceSpan = new TypefaceSpan(FontStyles.fieldBodyFont().inBold().getTypeface());
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(SdkCore.config.localize(providerTableRowData.availableNow));
            spannableStringBuilder.setSpan(typefaceSpan, 0, spannableStringBuilder.length(), 0);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ColorUtils2.parseColor(MainActivity.instance, "black")), 0, spannableStringBuilder.length(), 0);
            (this.availableNowLabel = (TextView)this.findViewById(ResourceIds.availableNowLabel)).setText(spannableStringBuilder);
            this.availableNowLabel.setTextSize(0, this.activity.getResources().getDimension(DimenIds.availableNowTextSize));
            this.availableNowLabel.setVisibility(0);
            ((RelativeLayout.LayoutParams)((TextView)this.findViewById(ResourceIds.subLabel)).getLayoutParams()).addRule(3, this.availableNowLabel.getId());
        }
    }

    /**
     * vpcpLabel is non-null only when initVpcpLabel found VPCP text. Its compound drawables are
     * tinted resIdUpperThree with SRC_IN, and a click handler is attached only for a non-empty
     * vpcpTooltip.
     */
    private void bindVpcp(final ProviderTableRowData providerTableRowData) {
        if (this.vpcpLabel != null) {
            this.vpcpLabel.setVisibility(0);
            this.vpcpLabel.setText(providerTableRowData.vpcpLabel);
            TextViewCompat.setCompoundDrawableTintMode(this.vpcpLabel, PorterDuff.Mode.SRC_IN);
            TextViewCompat.setCompoundDrawableTintList(this.vpcpLabel, ColorStateList.valueOf(ContextCompat.getColor(this.activity, ColorIds.resIdUpperThree)));
            final String vpcpTooltip = providerTableRowData.vpcpTooltip;
            if (vpcpTooltip != null && !vpcpTooltip.isEmpty()) {
                // One popup is created per row and captured by the listener, so repeated clicks
                // reuse it.
                final TooltipPopup tooltipPopup = new TooltipPopup(this.activity, null);
                this.vpcpLabel.setOnClickListener(view -> this.onVpcpClick(vpcpTooltip, tooltipPopup, view));
            }
        }
    }

    private void initVpcpLabel(final String text) {
        if (text != null && !text.isEmpty()) {
            this.vpcpLabel = (TextView)this.findViewById(ResourceIds.vpcpLabel);
        }
    }

    private void inflateView() {
        final View inflate = ((LayoutInflater)this.activity.getSystemService("layout_inflater")).inflate(LayoutIds.providerRow, null);
        this.rowContainer = inflate;
        // The inflated container takes its drawable state, such as pressed, from this row, so a
        // selector background on it follows presses on the row.
        this.rowContainer.setDuplicateParentStateEnabled(true);
        this.addView(inflate);
    }

    private void onProfileClick(final View view) {
        this.adapter.onDataChanged(this.rowData.rawData);
    }

    /**
     * With a voice assistant enabled, the tooltip text is announced instead of shown. Otherwise
     * the popup is shown only when it is not already open, so repeated taps do not stack popups.
     */
    private void onVpcpClick(final String s, final TooltipPopup tooltipPopup, final View view) {
        if (SdkCore.isVoiceAssistantEnabled()) {
            this.announceForAccessibility(s);
        }
        else if (!tooltipPopup.isShowing()) {
            tooltipPopup.show(this.vpcpLabel, s, false, true);
        }
    }

    private void setAccessibilityText(final TextView textView, final String s) {
        ViewCompat.setAccessibilityDelegate(textView, this.createAccessibilityDelegate(textView, s));
    }

    /**
     * Looks the icons up through rowContainer and tints all three with the primary color,
     * including infoIcon, whose visibility nothing here changes.
     */
    private void tintIcons() {
        final int color = ColorUtils2.getPrimaryColor(this.activity);
        (this.videoIcon = (ImageView)this.rowContainer.findViewById(ResourceIds.videoIcon)).setColorFilter(color);
        (this.infoIcon = (ImageView)this.rowContainer.findViewById(ResourceIds.infoIcon)).setColorFilter(color);
        (this.prescribeIcon = (ImageView)this.rowContainer.findViewById(ResourceIds.prescribeIcon)).setColorFilter(color);
    }

    /**
     * Re-applies fonts only to labels that were found and are visible (0). The profile label gets
     * its bold font only here, since bindProfile sets its color and text but not its font.
     */
    @Override
    public void applyFonts() {
        super.applyFonts();
        if (this.graySubtitleLabel != null && this.graySubtitleLabel.getVisibility() == 0) {
            TDFont.setFont(this.graySubtitleLabel, FontStyles.fieldBodyFont());
        }
        if (this.locationLabel != null && this.locationLabel.getVisibility() == 0) {
            TDFont.setFont(this.locationLabel, FontStyles.listCellSubtitleFont());
        }
        if (this.profileLabel != null && this.profileLabel.getVisibility() == 0) {
            TDFont.setFont(this.profileLabel, FontStyles.fieldBodyFont().inBold());
        }
        if (this.availableNowLabel != null && this.availableNowLabel.getVisibility() == 0) {
            this.availableNowLabel.setTextSize(0, this.activity.getResources().getDimension(DimenIds.availableNowTextSize));
        }
    }

    /**
     * Only a ProviderTableRowData with bhNotAcceptingNewPatients gets a selector background built
     * from messageCellGray. super is not called, so other rows get no header background from this
     * override.
     */
    @Override
    protected void applyHeaderBackground(final TableScreen tableScreen, final TableRowData tableRowData) {
        if (tableRowData instanceof ProviderTableRowData && ((ProviderTableRowData)tableRowData).bhNotAcceptingNewPatients) {
            this.rowContainer.setBackground(this.createSelectorBackground(ColorUtils2.parseColor(tableScreen.activity, "messageCellGray")));
        }
    }
}
