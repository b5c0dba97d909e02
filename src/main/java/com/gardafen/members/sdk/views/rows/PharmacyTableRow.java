/*
 * Builds a pharmacy table row. The constructor inflates the pharmacy-row layout, tags the row and
 * binds it. Binding covers the selectable status, the click action, the brand color and badge, and
 * a tag label built from the 24-hour and mail-order flags. It also covers the attachment and
 * stored images, the labels and the background, and then adds the row to the container. The data
 * lives in this class's own rowData2 field, and every binding call receives that field. When an
 * accessibility-focus event arrives and the row has no content description yet, it supplies one
 * from the data's accessibility label or from the pharmacy's address data.
 */
package com.gardafen.members.sdk.views.rows;

import res.LayoutIds;
import res.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.rows.TableRowData;

import app.screens.TableScreen;

import org.json.JSONException;

public final class PharmacyTableRow extends TableRow {
   private TableRowData rowData2;
   private MainActivity activity;
   private TableScreen listener;
   private LinearLayout container;
   private int position;

   public PharmacyTableRow(MainActivity activity, TableRowData data, TableScreen listener, LinearLayout container, int position) {
      super(activity);
      this.rowData2 = data;
      this.activity = activity;
      this.listener = listener;
      this.container = container;
      this.position = position;
      this.inflateLayout();
      this.setTag(ResourceIds.rowDataTag, this.rowData2);
      this.bindRowData();
   }

   private void inflateLayout() {
      LayoutInflater _inflater = (android.view.LayoutInflater)this.activity.getSystemService("layout_inflater");
      View _rowContainer = _inflater.inflate(LayoutIds.pharmacyRow, null);

      this.rowContainer = _rowContainer;
      this.rowContainer.setDuplicateParentStateEnabled(true);

      this.addView((View)this.rowContainer);
   }

   protected void bindRowData() {
      this.setSelectableStatus(this.rowData2);
      this.setRowClickAction(this.listener, this.rowData2, this);
      this.applyBrandColor(this.rowData2);
      this.showBrandBadge(this.rowData2);
      TableRowData data = this.rowData2;
      // The static helper builds the tag label from the 24-hour flag, brand color and mail-order
      // flag, and the result goes into the inherited tagLabel field.
      this.tagLabel = TableRow.bindTagLabel(this, data.is24hr, data.brandColor, data.isMailOrder);
      this.bindAttachmentImage(this.listener, this.rowData2);
      this.bindRightLabel(this.rowData2);
      this.applyLinks(this.listener, this.rowData2);
      this.bindTitle(this.rowData2);
      this.bindSubLabel(this.rowData2);
      this.applyBackground(this.listener, this.rowData2, this.position);
      this.bindStoredImage(this.listener, this.rowData2);
      this.addRowView(this.listener, this.rowData2, this.position, this.container);
   }

   /**
    * Builds a spoken label only when all of these hold: the event is an accessibility-focus event
    * (32768), the voice assistant is on, SdkCore.enabled is off, there is no content description
    * and the row data exists. In every other case the existing description is written back
    * unchanged.
    */
   @Override
   public void sendAccessibilityEvent(int eventType) {
      CharSequence initialLabel = this.getContentDescription();
      if(eventType == 32768 && SdkCore.isVoiceAssistantEnabled() && !SdkCore.enabled && initialLabel == null && rowData2 != null) {
         // A non-empty accessibility label takes priority over the text built from the address.
         if(rowData2.getAccessibilityLabel() != null && !rowData2.getAccessibilityLabel().isEmpty()) {
            initialLabel = rowData2.accessibilityLabel;
         } else if(rowData2.rawData != null && rowData2.rawData.has("pharmacy_id")) {
            // Builds a spoken description of the pharmacy from its address data
            try {
               StringBuilder location = new StringBuilder();
               // StoreName is required: getString throws when the key is missing, and the empty
               // catch then leaves the label null. The other keys use optString, which returns an
               // empty string for absent keys, so the checks below skip them.
               String fullName = rowData2.rawData.getString("StoreName");
               String addr1 = rowData2.rawData.optString("Address|AddressLine1", "");
               String addr2 = rowData2.rawData.optString("Address|AddressLine2", "");
               String city = rowData2.rawData.optString("Address|City");
               String state = rowData2.rawData.optString("Address|State");
               String zip = rowData2.rawData.optString("Address|ZipCode");
               location.append(fullName);
               location.append("\n");
               if(!addr1.isEmpty()) {
                  location.append(addr1);
                  location.append(" ");
                  location.append(addr2);
               }

               if(!city.isEmpty()) {
                  location.append(city);
                  location.append(", ");
               }

               if(!state.isEmpty()) {
                  location.append(state);
                  location.append(" ");
               }

               if(!zip.isEmpty()) {
                  location.append(zip);
               }

               if(rowData2.is24hr) {
                  // The localized 24-hour phrase is appended right after the last part, with no
                  // separator.
                  location.append(SdkCore.config.localize("24 hour location."));
               }

               initialLabel = location.toString();
            } catch (JSONException e) {
            }
         }
      }

      // Runs on every path, and the description set here stays on the view. Later focus events
      // therefore find it non-null and reuse it instead of building it again.
      this.setContentDescription(initialLabel);
      super.sendAccessibilityEvent(eventType);
   }
}
