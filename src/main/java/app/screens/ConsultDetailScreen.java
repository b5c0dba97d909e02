package app.screens;

import app.ui.SdkUtils;
import app.ui.Logger2;
import app.navigation.ScreenArgs;
import app.filter.FieldRow;
import app.refresh.RefreshLayout;
import app.res.ResourceIds;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.SpannableString;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiError;
import com.gardafen.members.sdk.api.UrlResponse;
import com.gardafen.members.sdk.data.Action;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.FieldData;
import com.gardafen.members.sdk.data.Screen;
import com.gardafen.members.sdk.data.rows.TableRowData;
import com.gardafen.members.sdk.views.TDTextView;
import com.gardafen.members.sdk.views.rows.TableRow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the consult details message center screen. This extends MessageCenterFragment to
 * download the message rows.
 */
public final class ConsultDetailScreen extends MessageCenterFragment {

  private TDTextView headerView2;

  /**
   * Adds row of message data.
   * This takes a message and creates the data row for the table.
   * Data Rows are stored in the rowData collection.
   *
   * @param messageObject - JSON object containing message data.
   * @return calculated TableRowData.
   */
  private TableRowData addMessageRow(JSONObject messageObject) {

    String senderName = messageObject.optString("sender_name");
    String messageBody = messageObject.optString("body");
    // The literal "null" is treated like an empty body. A single space is used so the row still
    // has body text.
    if (messageBody.isEmpty() || messageBody.equals("null")) {
      messageBody = " ";
    }
    String updateDate = messageObject.optString("updated_at", "");
    String detail = formatMessageTime(updateDate);
    TableRowData rowData = new TableRowData(senderName, new SpannableString(detail),
        new SpannableString(messageBody), messageObject, true, this);
    rowData.showCarrot = false;
    // Message rows are display-only: they are disabled and have no chevron, unlike the action
    // rows.
    rowData.enabled = false;
    rowData.viewed = true;
    rowData.disableEllipsize = true;
    rowData.rightLabel = formatMessageDate(updateDate);
    rowData.useHTMLBody = messageObject.optBoolean("html", false);
    this.rowData.add(rowData);

    return rowData;
  }

  /**
   * Formats message time.
   *
   * @param parseString - Date string to parse.
   * @return Formatted time string, or an empty string for empty input.
   */
  private static String formatMessageTime(String parseString) {

    if (parseString != null && !parseString.isEmpty()) {
      return formatTimestamp(parseString, false);
    }

    return "";
  }

  /**
   * Parses and reformats timestamps.
   * Reformats date/time from server's format to a more user friendly format.
   * @param parseString Raw date string.
   * @param tightFormat True for a short date only.
   * @return Formatted time string for display to user, or the input if it could not be parsed.
   */
  private static String formatTimestamp(String parseString, boolean tightFormat) {
    try {
      // The expected form is e.g. "2020-01-02T15:04:05+0000". The value is parsed as UTC and
      // printed in the device's default zone and locale.
      DateTimeFormatter formatter = DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm:ssZ").withZoneUTC();
      DateTime dt = formatter.parseDateTime(parseString).withZone(DateTimeZone.getDefault());

      if(tightFormat) {
        parseString = DateTimeFormat.shortDate().print(dt);
      } else {
        // The output reads like "3:04 PM EST on Jan 2, 2020". The zone key comes from the default
        // zone at that instant.
        parseString = DateTimeFormat.shortTime().print(dt)
                + " " + DateTimeZone.getDefault().getNameKey(dt.getMillis())
                + " " + SdkCore.config.translate("on") // saying "at 12:23pm on..."
                + " " + DateTimeFormat.mediumDate().print(dt);
      }
    } catch(Exception e) {
      // If parsing fails, the raw input string is returned unchanged.
      Logger2.logError(ConsultDetailScreen.class, "Failed to parse MCV2 date.");
    }

    return parseString;
  }

  /**
   * Adds action buttons for list of appropriate action items.
   * Accompanies the message header data with the possible actions
   * a user can perform against that message.
   */
  private void addConsultActions() {

    // Get the message header field value.
    Field headerField = Field.getFieldByName(screen.fields, "messageHeaderView");
    if (headerField != null) {
      // Actions are built only when field_data is a JSONObject.
      Object dataObject = headerField.data.get("field_data");
      if (dataObject != null && dataObject instanceof JSONObject) {
        // Get the fieldData object for header.
        FieldData fieldData = new FieldData((JSONObject) dataObject, headerField);
        if (fieldData.actions != null && fieldData.actions.size() > 0) {
          // Create the cell data for each action.
          for (FieldData.ConsultationAction action : fieldData.actions) {
            String title = action.getTitle();
            TableRowData rowData = new TableRowData(title, "", action.getJsonObject(), this);
            rowData.showCarrot = true;
            rowData.enabled = true;
            rowData.useMessageHeaderExtraCell = true;
            // Action rows are marked hideFromPrinting so they stay out of the printable set.
            rowData.hideFromPrinting = true;

            // Set the image of the action.
            if (action.getLeftImage() != null && !action.getLeftImage().isEmpty()) {
              // A drawable name like "icon-chat" is looked up as "icon_chat". An unknown name
              // gives 0.
              rowData.storedImageID = activity.getResources().getIdentifier(action.getLeftImage().toLowerCase().replace("-", "_"),
                  "drawable", activity.getPackageName());
            }
            rowData.cellAction = action.getAction();
            this.rowData.add(rowData);
          }
        }
      }
    }
  }

  /** Exports screen contents to a PDF file and displays it. */
  private void exportPdf() {
    try {
      // Any earlier export is deleted first so the file holds only this document.
      File file = new File(SdkUtils.getSharedDirectory(activity), "consult_details.pdf");

      if (file.exists()) {
        file.delete();
      }
      FileOutputStream output = new FileOutputStream(file);

      // Create attributes that define page setup
      PrintAttributes attributes = new PrintAttributes.Builder()
          .setMediaSize(PrintAttributes.MediaSize.NA_LETTER) // 8.5"x11"
          .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
          .setMinMargins(new PrintAttributes.Margins(5, 5, 5, 5))
          .setResolution(new PrintAttributes.Resolution("blank", "blank", 600, 600))
          .build();

      // Get the item count in the view list.
      int itemCount = container.getChildCount();
      // Create the document based on page size and attributes (pdf doc).
      PrintedPdfDocument document = new PrintedPdfDocument(activity, attributes);
      // Used to store printable views.
      ArrayList<View> views = new ArrayList<View>();

      // Find views that are printable and add them to the views collection.
      for (int i = 0; i < itemCount; i++) {
        View v = container.getChildAt(i);
        Object tag = v.getTag(ResourceIds.printableTag);
        // Printable views are collected here, but the whole container is what gets drawn below.
        if (tag != null && (Boolean) tag) {
          // Add to the list.
          views.add(v);
        }
      }

      // Start a new page.
      PdfDocument.Page page = document.startPage(0);
      // Increase density (DPI) by 4x.
      page.getCanvas().setDensity(page.getCanvas().getDensity() * 4);
      // The view to print.
      View v = container;

      // Calculate a scale so that the entire view fits within the PDF page.
      float scale = (float)page.getCanvas().getHeight()/(float)v.getHeight();
      // The smaller of the height and width ratios is used so the container fits both ways. For
      // example, if the page is 792x612 and the view is 1000x500, the scale is min(0.792, 1.224) =
      // 0.792.
      if (!(scale <= (float)page.getCanvas().getWidth()/(float)v.getWidth())) { scale = (float)page.getCanvas().getWidth()/(float)v.getWidth(); }

      // Scale the canvas so that the root view will fit in the PDF page.
      Canvas c = page.getCanvas();
      c.scale(scale, scale);

      // Draw the view to the PDF canvas.
      v.draw(c);


      // Finish the page.
      document.finishPage(page);
      // Write the file.
      document.writeTo(output);
      // Close the document.
      document.close();

      // Open the PDF.
      SdkUtils.openFile(activity, file, "application/pdf", null);

    } catch (Exception ex) {
      // Any I/O or drawing failure is logged and no file is opened.
      Logger2.logError(this, "Error creating message PDF");
    }
  }

  /**
   * Adds the message details header.
   * @param screen - Screen whose fields contain the "messageHeaderView".
   */
  private void addHeaderView(Screen screen) {

    Field headerField = Field.getFieldByName(screen.fields, "messageHeaderView");
    if (headerField != null) {
      FieldRow fieldRow = new FieldRow(activity, headerField, this);
      // Views are inserted at index 0 in reverse. The final order is separator2, the header row,
      // the separator, then the existing content.
      container.addView(createSeparator(false, true), 0);
      container.addView(fieldRow, 0);
      View separator2 = createSeparator(false, true);
      ((LinearLayout.LayoutParams)separator2.getLayoutParams()).topMargin = Math.round(SdkCore.defaultFontSize * 4);
      container.addView(separator2, 0);
      headerView2 = fieldRow.headerView;
    }
  }

  /**
   * Formats the message date.
   *
   * @param parseString - Date string to parse.
   * @return Formatted date string, or an empty string for empty input.
   */
  private static String formatMessageDate(String parseString) {

    if (parseString != null && !parseString.isEmpty()) {
      return formatTimestamp(parseString, true);
    }

    return "";
  }

  @Override public void onPause() {
    if (lastClickedRow != null) {
      TableScreen.hideRowLoading(lastClickedRow);
    }
    super.onPause();
  }

  @Override
  public void onScreenShown(ScreenArgs screenArgs, HashMap cache) {
    super.onScreenShown(screenArgs, cache);

    // Refresh is re-enabled on every load, not only on the first set.
    if (refreshLayout != null) {
      refreshLayout.setRefreshEnabled(true);
    }

    if (lastClickedRow != null) {
      TableScreen.hideRowLoading(lastClickedRow);
    }

    // Set focus to the header view for TalkBack users.
    if (!SdkCore.enabled && SdkCore.isVoiceAssistantEnabled()) {
      if (headerView2 != null) {
        headerView2.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
      }
    }
  }

  /**
   * Creates Action for url: screens/message_center/thread_details_for_consult
   * and calls performAction to download the Url response for the action.
   *
   * @param fromSwipe - True if the refresh request came from a swipe.
   */
  @Override
  public void onRefreshRequested(boolean fromSwipe) {
    Action action = new Action();
    action.type = "url";
    action.value = "/screens/message_center/thread_details_for_consult";
    performAction(action, null);
    // The detail URL action is always performed. A swipe also triggers refreshData.
    if (fromSwipe) {
      refresh();
    }
  }

  @Override
  public void onRowClicked(TableRow row) {
    // This flag is cleared while a link action is running, so further taps are ignored until it is
    // set again elsewhere.
    if (!SdkCore.trackingEnabled) {
      return;
    }
    resetRowStates();
    lastClickedRow = row;

    TableRowData rowData = (TableRowData) row.getTag(ResourceIds.rowDataTag);
    // Rows without rawData do nothing on tap, apart from the reset above.
    if (rowData.rawData != null) {
      if (rowData.cellAction != null) {
        if (TableScreen.isLinkAction(rowData.cellAction)) {
          SdkCore.trackingEnabled = false;
          TableScreen.showRowLoading(row);
        }
        performAction(rowData.cellAction, null);
      } else {
        super.onRowClicked(row);
      }
    }
  }

  @Override
  public void rebuildRowData() {

    // Action rows are added before the messages, so they always appear first.
    rowData.clear();
    JSONArray messages = getScreenRows();
    addConsultActions();

    if (messages != null) {
      for (int i = 0; i < messages.length(); i++) {
        JSONObject messageHeader = messages.optJSONObject(i);
        addMessageRow(messageHeader);
      }
    }
  }

  @Override
  public void performAction(final Action action, Field sourceField, Runnable onAbort) {
    // The caller's onAbort is replaced: an abort only clears the row spinner.
    super.performAction(action, sourceField, new Runnable() {
      @Override
      public void run() {
        if (lastClickedRow != null) {
          TableScreen.hideRowLoading(lastClickedRow);
        }
      }
    });
  }

  @Override
  public void onActionFinished() {
    if (lastClickedRow != null) {
      TableScreen.hideRowLoading(lastClickedRow);
    }
    super.onActionFinished();
  }

  /** If response is for silent refresh, extract screen from response and update data. */
  @Override
  public void onUrlResponse(UrlResponse response) {
    // A silent refresh only takes the MessageCenterDetail screen from the response. If several
    // match, the last one wins. The header is then re-added instead of running the normal
    // handling.
    if ((refreshLayout != null) && refreshLayout.isRefreshing()) {
      for (Screen currentScreen : (ArrayList<Screen>) response.screens) {
        if (currentScreen.name.equals("MessageCenterDetail")) {
          this.screen = currentScreen;
        }
      }
      onRefreshDone();
      this.addHeaderView(screen);
      return;
    }
    super.onUrlResponse(response);
  }

  @Override
  public void onScreenDestroyed() {
    if (lastClickedRow != null) {
      TableScreen.hideRowLoading(lastClickedRow);
    }

    super.onScreenDestroyed();
  }

  @Override
  public void onScreenSet(Screen screen) {
    // Show all messages on a single page.
    pageSize = 9999;
    super.onScreenSet(screen);
    this.addHeaderView(screen);

    if (refreshLayout != null) {
      refreshLayout.setRefreshEnabled(true);
    }
  }

  @Override
  public void handleAction(String command) {
    // The command must be non-null, since equals is called on it.
    if (command.equals("printData")) {
      exportPdf();
    } else {
      super.handleAction(command);
    }
  }
}
