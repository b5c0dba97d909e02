/*
 * Builds an expandable table row from TableRowData. The constructor inflates the action-row
 * layout, tags the row with its data and runs bindRowData. That step fills the inherited views,
 * adds one FieldView per message action field under the content and installs accessibility
 * delegates. A tap switches between a collapsed state (enableRow) and an expanded state
 * (disableRow). Both states change the same set of views: the expanded label, the show-more label,
 * the action fields and any child whose String tag contains "collapsible". Each switch pauses
 * SdkCore.trackingEnabled for 250 ms and then moves accessibility focus.
 */
package com.gardafen.members.sdk.views.rows;

import res.DimenIds;
import res.LayoutIds;
import res.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.TDFont;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.ClickActionListener;
import com.gardafen.members.sdk.views.FieldView;
import com.gardafen.members.sdk.views.TDTextView;

import app.accessibility2.TableRowAccessibilityDelegate;
import app.accessibility2.TextViewAccessibilityDelegate;
import app.screens.TableScreen;
import app.ui.FontStyles;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionTableRow extends TableRow {
   /**
    * FieldViews created by addActionFields, in the order they were added. The list is cleared on
    * each call so that a rebind keeps no stale views; applyFonts refreshes them, and enableRow and
    * disableRow hide or show them. It is a raw type, so readers cast each element to FieldView.
    */
   ArrayList actionViews = new ArrayList<>();
   private MainActivity activity;
   private TableScreen listener;
   private LinearLayout container;
   private int position;
   /**
    * Always this row; it is kept so that the anonymous Runnable in enableRow can send its focus
    * event through getRootView.
    */
   private View rootView;

   public ActionTableRow(MainActivity activity, TableRowData data, TableScreen listener, LinearLayout container, int position) {
      super(activity);
      this.rowData = data;
      this.activity = activity;
      this.listener = listener;
      this.container = container;
      this.position = position;
      this.rootView = this;
      // The layout must be inflated before bindRowData, because addActionFields and the expand and
      // collapse code look up contentBox and the labels by id inside it.
      this.inflateLayout();
      this.setTag(ResourceIds.rowDataTag, this.rowData);
      this.bindRowData();
   }

   /**
    * These static accessors let the anonymous listener and runnable classes reach the private
    * fields of their enclosing row.
    */
   static TableScreen getRowListener(ActionTableRow row) {
      return row.listener;
   }

   static View getRootView(ActionTableRow row) {
      return row.rootView;
   }

   /**
    * Installs accessibility delegates on the row itself, and on its title and body text views
    * where those exist. It runs last in bindRowData, after every other binding step.
    */
   private void attachListeners(TableRowData rowData) {
      ViewCompat.setAccessibilityDelegate(this, new TableRowAccessibilityDelegate(this, rowData));
      if(this.titleView != null) {
         TextViewAccessibilityDelegate md = new TextViewAccessibilityDelegate(this.titleView, this);
         ViewCompat.setAccessibilityDelegate(this.titleView, md);
      }

      if(this.bodyView != null) {
         TextViewAccessibilityDelegate md = new TextViewAccessibilityDelegate(this.bodyView, this);
         ViewCompat.setAccessibilityDelegate(this.bodyView, md);
      }

   }

   /**
    * Adds one clickable FieldView for each message action field under the existing content,
    * chaining each one below the one before it; an empty list adds nothing.
    */
   private void addActionFields(TableRowData rowData) {
      this.actionViews.clear();
      if(rowData.messageActionFields.size() > 0) {
         ViewGroup contentBox = (TableRow)this.findViewById(ResourceIds.contentBox);
         // Each action field is placed below the previously added view
         int anchorId = contentBox.getChildAt(contentBox.getChildCount() - 1).getId();
         for(Field field : rowData.messageActionFields) {
            // This listener replaces any listener already set on the field, and it sends a click
            // to the row's TableScreen together with that field's action.
            field.clickActionListener = new ClickActionListener() {
               @Override
               public void onClick(Field field) {
                  ActionTableRow.getRowListener(ActionTableRow.this).performAction(field.action, field);
               }
            };
            View fieldView = new FieldView(this.listener.activity, field);
            contentBox.addView(fieldView);
            this.actionViews.add(fieldView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)fieldView.getLayoutParams();
            // Rule 3 is RelativeLayout.BELOW. With two fields, the first sits below the last child
            // that was present before the loop, and the second sits below the first, because
            // anchorId moves forward on each pass.
            layoutParams.addRule(3, anchorId);
            // The top and right margins come from dimension resources in pixels, and the left and
            // bottom margins stay at zero.
            layoutParams.setMargins(0, this.getResources().getDimensionPixelSize(DimenIds.actionFieldMarginTop),
                  this.getResources().getDimensionPixelSize(DimenIds.actionFieldMarginEnd), 0);
            anchorId = fieldView.getId();
         }
      }

   }

   /**
    * Inflates the action-row layout with no parent, so it gets no layout params at inflation, and
    * then adds it to this row. Duplicate parent state makes the inflated container mirror the
    * row's drawable states, such as pressed or selected.
    */
   private void inflateLayout() {
      LayoutInflater _inflater = (android.view.LayoutInflater)this.activity.getSystemService("layout_inflater");
      View _rowContainer = _inflater.inflate(LayoutIds.actionRow, null);

      this.rowContainer = _rowContainer;
      this.rowContainer.setDuplicateParentStateEnabled(true);

      this.addView((View)this.rowContainer);
   }

   /**
    * Applies the base fonts first, then replaces the fonts of the right label, title and body with
    * message fonts. The action FieldViews are refreshed instead of being given a font.
    */
   @Override
   public void applyFonts() {
      super.applyFonts();
      if(this.rightLabelView != null) {
         TDFont.setFont(this.rightLabelView, FontStyles.messageThreadDateFont());
      }

      if(this.titleView != null) {
         TDFont.setFont(this.titleView, FontStyles.messageTitleFont());
      }

      for(FieldView fieldView : (ArrayList<FieldView>)this.actionViews) {
         fieldView.refresh();
      }

      if(this.bodyView != null) {
         TDFont.setFont(this.bodyView, FontStyles.messageBodyFont());
      }

   }

   /**
    * Ignores its arguments. A tap expands an enabled row through disableRow and collapses a
    * disabled row through enableRow.
    */
   @Override
   protected void setRowClickAction(TableScreen listener, TableRowData rowData, TableRow row) {
      this.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(ActionTableRow.this.isRowEnabled()) {
               ActionTableRow.this.disableRow();
            } else {
               ActionTableRow.this.enableRow();
            }

         }
      });
   }

   /**
    * addActionFields anchors to whatever child is last in contentBox when it runs, so moving it
    * earlier or later changes where the action fields appear. addRowView then places the row in
    * the container, and attachListeners comes last.
    */
   protected void bindRowData() {
      this.setRowClickAction(this.listener, this.rowData, this);
      this.applyBrandColor(this.rowData);
      this.bindRightLabel(this.rowData);
      this.applyLinksV2(this.listener, this.rowData);
      this.bindTitle(this.rowData);
      this.bindThumbnail(this.listener, this.rowData);
      this.bindSubLabel(this.rowData);
      this.bindBodyText(this.rowData, this.listener);
      this.applyBackground(this.listener, this.rowData, this.position);
      this.applyEllipsize(this.rowData);
      this.addActionFields(this.rowData);
      this.addRowView(this.listener, this.rowData, this.position, this.container);
      this.attachListeners(this.rowData);
   }

   /**
    * Whether the row shows its full text: a disabled row is the expanded one.
    */
   public boolean getExpanded() {
      return !isRowEnabled();
   }

   /**
    * Collapses the row. The expanded label, the action fields and the "collapsible" children
    * become GONE and are hidden from accessibility, the show-more label becomes visible, and the
    * collapsed label gets the lower sub label.
    */
   @Override
   public void enableRow() {
      super.enableRow();
      int i = 0;
      // Tracking stays off while the views change; the posted runnable turns this shared static
      // flag back on 250 ms later.
      SdkCore.trackingEnabled = false;
      TDTextView expandedLabel = (TDTextView)this.findViewById(ResourceIds.expandedLabel);
      if(expandedLabel != null) {
         expandedLabel.setVisibility(8);
         expandedLabel.setImportantForAccessibility(2);
      }

      TDTextView collapsedLabel = (TDTextView)this.findViewById(ResourceIds.collapsedLabel);
      // For example, a lower sub label of "<b>Due</b> soon" is shown as "Due soon"; the non-greedy
      // pattern removes each tag on its own.
      if(collapsedLabel != null) {
         // Collapsed text is shown without markup tags
         collapsedLabel.setText(this.rowData.subLabelLower.toString().replaceAll("\\<.*?>", ""));
         collapsedLabel.setImportantForAccessibility(2);
      }

      TDTextView showMoreLabel = (TDTextView)this.findViewById(ResourceIds.showMoreLabel);
      if(showMoreLabel != null) {
         showMoreLabel.setVisibility(0);
         showMoreLabel.setImportantForAccessibility(2);
      }

      if(this.actionViews.size() > 0) {
         Iterator iterator = this.actionViews.iterator();
         while(iterator.hasNext()) {
            FieldView fieldView = (FieldView)iterator.next();
            fieldView.setVisibility(8);
            fieldView.setImportantForAccessibility(2);
         }
      }

      ViewGroup contentBox = (TableRow)this.findViewById(ResourceIds.contentBox);
      for(; i < contentBox.getChildCount(); i++) {
         View child = contentBox.getChildAt(i);
         // Tags on contentBox children must be null or Strings, because a tag of any other type
         // fails the cast. Any tag that contains "collapsible" marks a view to hide while the row
         // is collapsed.
         if(child.getTag() != null && ((String)child.getTag()).contains("collapsible")) {
            child.setVisibility(8);
            child.setImportantForAccessibility(2);
         }
      }

      // After 250 ms the row is made important for accessibility again, and the root view sends a
      // view-focused event (type 8).
      this.listener.activity.getMainHandler().postDelayed(new Runnable() {
         @Override
         public void run() {
            SdkCore.trackingEnabled = true;
            ActionTableRow.this.setImportantForAccessibility(1);
            ActionTableRow.getRootView(ActionTableRow.this).sendAccessibilityEvent(8);
         }
      }, 250L);
   }

   /**
    * Expands the row. The expanded label shows with no line limit or ellipsis, the collapsed label
    * gets the full sub label and the show-more label is hidden. The action fields and the
    * "collapsible" children become visible and readable.
    */
   @Override
   public void disableRow() {
      super.disableRow();
      SdkCore.trackingEnabled = false;
      TDTextView expandedLabel = (TDTextView)this.findViewById(ResourceIds.expandedLabel);
      if(expandedLabel != null) {
         expandedLabel.setVisibility(0);
         expandedLabel.setMaxLines(999);
         expandedLabel.setEllipsize(null);
         expandedLabel.setImportantForAccessibility(1);
      }

      TDTextView collapsedLabel = (TDTextView)this.findViewById(ResourceIds.collapsedLabel);
      if(collapsedLabel != null) {
         collapsedLabel.setText(this.rowData.subLabel);
         collapsedLabel.setImportantForAccessibility(2);
         // titleView must be non-null here and in the posted runnable, since neither use checks
         // it. For example, a name of "Refill" and a sub label of "Ready" give "Refill. Ready".
         this.titleView.setContentDescription(this.rowData.nameLabel + ". " + this.rowData.subLabel);
      }

      TDTextView showMoreLabel = (TDTextView)this.findViewById(ResourceIds.showMoreLabel);
      if(showMoreLabel != null) {
         showMoreLabel.setVisibility(8);
         showMoreLabel.setImportantForAccessibility(2);
      }

      if(this.actionViews.size() > 0) {
         Iterator iterator = this.actionViews.iterator();
         while(iterator.hasNext()) {
            FieldView fieldView = (FieldView)iterator.next();
            fieldView.setVisibility(0);
            fieldView.setImportantForAccessibility(1);
         }
      }

      ViewGroup contentBox = (TableRow)this.findViewById(ResourceIds.contentBox);
      for(int i = 0; i < contentBox.getChildCount(); i++) {
         View v = contentBox.getChildAt(i);
         if(v.getTag() != null && ((String)v.getTag()).contains("collapsible")) {
            v.setVisibility(0);
            v.setImportantForAccessibility(1);
         }
      }

      // The row itself leaves accessibility while its expanded children become important. 250 ms
      // later tracking resumes and the title sends a view-focused event.
      this.setImportantForAccessibility(2);
      this.listener.activity.getMainHandler().postDelayed(new Runnable() {
         @Override
         public void run() {
            SdkCore.trackingEnabled = true;
            ActionTableRow.this.titleView.sendAccessibilityEvent(8);
         }
      }, 250L);
   }
}
