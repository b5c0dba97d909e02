/*
 * Builds a message-thread table row. The constructor inflates the message-row layout, adds an
 * alert icon only when the data is unviewed, and tags the row with its data. It then binds the
 * labels, badge, body, background and stored image through inherited helpers, and installs a
 * MessageThreadRow accessibility delegate. The constructor calls the overridable inflateLayout,
 * bindViews and createAccessibilityDelegate. A subclass that overrides them therefore runs its
 * versions before its own fields are initialized.
 */
package com.gardafen.members.sdk.views.rows;

import res.LayoutIds;
import res.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.TableRowData;

import app.messages.MessageThreadRow;
import app.screens.TableScreen;
import app.ui.FontStyles;

public class MessageTableRow extends TableRow {
   protected MainActivity activity;
   protected TableScreen listener;
   protected LinearLayout container;
   protected int position;
   protected boolean emptyState;

   public MessageTableRow(MainActivity activity, TableRowData data, TableScreen listener, LinearLayout container, int position, boolean emptyState) {
      super(activity);
      this.rowData = data;
      this.activity = activity;
      this.listener = listener;
      this.container = container;
      this.position = position;
      this.emptyState = emptyState;
      this.inflateLayout();
      // Runs after inflation and before bindViews, so the icon is bound in the same pass as the
      // other views.
      if(!data.viewed) {
         this.bindAlertIcon(listener);
      }

      this.setTag(ResourceIds.rowDataTag, this.rowData);
      this.bindViews();
      ViewCompat.setAccessibilityDelegate(this, this.createAccessibilityDelegate());
   }

   /**
    * Each of the four text views that exists gets the same message sublabel font; super.applyFonts
    * is not called.
    */
   @Override
   public void applyFonts() {
      if(this.senderView != null) {
         TDFont.setFont(this.senderView, FontStyles.messageThreadSublabelFont());
      }

      if(this.bodyView != null) {
         TDFont.setFont(this.bodyView, FontStyles.messageThreadSublabelFont());
      }

      if(this.badgeView != null) {
         TDFont.setFont(this.badgeView, FontStyles.messageThreadSublabelFont());
      }

      if(this.subLabelView != null) {
         TDFont.setFont(this.subLabelView, FontStyles.messageThreadSublabelFont());
      }

   }

   protected AccessibilityDelegateCompat createAccessibilityDelegate() {
      return new MessageThreadRow(this, this.rowData);
   }

   protected void inflateLayout() {
      LayoutInflater _inflater = (android.view.LayoutInflater)this.activity.getSystemService("layout_inflater");
      View _rowContainer = _inflater.inflate(LayoutIds.messageRow, null);

      this.rowContainer = _rowContainer;
      this.rowContainer.setDuplicateParentStateEnabled(true);

      this.addView((View)this.rowContainer);
   }

   protected void bindViews() {
      this.setRowClickAction(this.listener, this.rowData, this);
      this.bindRightLabel(this.rowData);
      this.bindTitle(this.rowData);
      this.bindSenderLabel(this.rowData);
      this.bindSubLabel(this.rowData);
      this.bindBadgeCount(this.rowData);
      this.bindBodyText(this.rowData, this.listener);
      this.applyBackground(this.listener, this.rowData, this.position);
      this.bindStoredImage(this.listener, this.rowData);
      this.applyEllipsize(this.rowData);
      this.addRowView(this.listener, this.rowData, this.position, this.container);
   }

   @Override
   protected TextView bindTitle(TableRowData data) {
      // When emptyState is false, data.nameLabel must be non-null, because the literal comparison
      // calls equals on it. When emptyState is true, that check is skipped.
      TextView view = super.bindTitle(data);
      // The empty-state title fills the row and is centered in gray
      if(this.emptyState || data.nameLabel.equals("YOU HAVE NO MESSAGES")) {
         TDFont.setFont(view, FontStyles.regularFont());
         view.setTextColor(-7829368);
         view.setGravity(17);
         // -1 is MATCH_PARENT, so together with gravity 17 (center) the title fills the whole row
         // and its text sits in the middle.
         view.getLayoutParams().width = -1;
         view.getLayoutParams().height = -1;
      }

      return view;
   }
}
