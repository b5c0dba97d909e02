/*
 * Shows a single pharmacy as a header row above the screen's field views. onScreenSet builds
 * everything: the field views, the selectButton lookup, the parsed pharmacy row and the container
 * padding. applyStyles then sets fonts only on the row views that onScreenSet created.
 */
package app.screens;

import ai.DimenIds;
import ai.LayoutIds;
import ai.ResourceIds;

import android.view.View;
import android.widget.TextView;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Pharmacy;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.TagLabel;
import com.gardafen.members.sdk.views.rows.TableRow;

import java.util.Iterator;

import app.screens2.BaseScreen;

import app.ui.FontStyles;

public final class PharmacySelectScreen extends BaseScreen {
    /**
     * Set only when the view registered under selectButton is a FieldView; otherwise it stays
     * null.
     */
    public FieldView selectButton;
    private TextView storeNameView;
    private TextView addressView;
    private TextView distanceView;
    private TagLabel tagLabel;


    @Override
    public void onScreenSet(Screen screen) {
        this.screen = screen;
        Iterator iter = screen.fields.iterator();
        while (true) {
            if (!iter.hasNext()) {
                break;
            }
            Field field = (Field)iter.next();
            // Fields marked TDFieldOptionIgnore get no view.
            if (!field.params.contains("TDFieldOptionIgnore")) {
                addDefaultFieldView(container, null, field);
            }
        }
        View selectButtonView = (View)valdaLor.get("selectButton");
        if (selectButtonView != null && selectButtonView instanceof FieldView) {
            selectButton = (FieldView)selectButtonView;
        }
        // pharmacy_data may already be a Pharmacy or may be a raw JSON object, which is parsed
        // here; in both cases the result is cast to Pharmacy below.
        Object pharmacyData = app.ui.SdkUtils.getScreenDataValue(screen, "pharmacy_data");
        if (pharmacyData instanceof org.json.JSONObject) pharmacyData = PharmacyListScreen.parsePharmacy(activity, (org.json.JSONObject) pharmacyData);
        if (pharmacyData != null) {
            Pharmacy pharmacy = (Pharmacy)pharmacyData;
            // A fresh Action carries the pharmacy's raw JSON as the screen's action data.
            screen.action = new Action();
            screen.action.data = pharmacy.rawData;
            View cell = activity.getLayoutInflater().inflate(LayoutIds.pharmacyRow, null);
            storeNameView = (TextView)cell.findViewById(ResourceIds.pharmacyStoreName);
            if (storeNameView != null) {
                storeNameView.setText(pharmacy.storeName);
            }
            addressView = (TextView)cell.findViewById(ResourceIds.pharmacyAddress);
            if (addressView != null) {
                addressView.setText(pharmacy.addressString);
            }
            distanceView = (TextView)cell.findViewById(ResourceIds.pharmacyDistance);
            // Distance is shown only when it is non-empty and is not the literal text "null";
            // otherwise the view keeps its layout text.
            if (distanceView != null && !pharmacy.distance.isEmpty() && !pharmacy.distance.equals("null")) {
                distanceView.setText(PharmacySearchViewController.formatDistance(pharmacy.distance));
            }
            View imageView = (View)cell.findViewById(ResourceIds.pharmacyImage);
            if (imageView != null) {
                // INVISIBLE hides the image but keeps its space in the row layout, so the text
                // views do not shift.
                imageView.setVisibility(View.INVISIBLE);
            }
            // The tag flags are read from the raw JSON with the same "Y" test that parsePharmacy
            // uses.
            boolean is24hr = pharmacy.rawData.optString("twenty_four_hour_flg").equals("Y");
            boolean isMailOrder = pharmacy.rawData.optString("mail_order_flg").equals("Y");
            tagLabel = TableRow.bindTagLabel(cell, is24hr, screen.barColor, isMailOrder);
            // Index 0 places the pharmacy row above every field view added earlier.
            container.addView(cell, 0);
        }
        // The top padding is negative, five times the default font size, pulling the content
        // upward; a font size of 16 gives -80 pixels after rounding. The bottom padding uses the
        // screenBottomPadding dimension.
        container.setPadding(0, -Math.round(SdkCore.defaultFontSize * 5.0F), 0, activity.getResources().getDimensionPixelSize(DimenIds.screenBottomPadding));
    }

    @Override
    public void applyStyles() {
        super.applyStyles();
        if (storeNameView != null) {
            TDFont.setFont(storeNameView, FontStyles.listCellTitleFont());
        }
        if (addressView != null) {
            TDFont.setFont(addressView, FontStyles.fieldBodyFont());
        }
        if (distanceView != null) {
            TDFont.setFont(distanceView, FontStyles.listCellSubtitleFont());
        }
        if (tagLabel != null) {
            tagLabel.refresh();
        }
    }
}
