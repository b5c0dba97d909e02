package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.MainActivity2;
import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Photo;
import com.gardafen.members.sdk.views.TDTextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;

import app.res.ColorIds;
import res.DrawableIds;
import res.ResourceIds;
import res.StringIds;

import app.fields.AccessibilityViewsKt;
import app.fields.TextViewExtKt;
import app.form2.FieldStyle;

import units.DimensionUtils;

/**
 * Handles attachment selection dialogs for photo/file uploads.
 * Supports multiple input modes (radio, text) and file source types
 * (camera, gallery, file picker) with permission handling.
 */
public abstract class AttachmentDialogs
{
  // JPEG compression quality (70%)
  static int jpegQuality = 70;
  // Track if user took an action (prevents cancel callback)
  private static boolean actionTaken = false;

  /**
   * Chooses whether the options are built as styled radio buttons or as text views with an icon.
   */
  public enum InputMode
  {
    RADIO,
    TEXT
  }

  public interface JsonResultListener
  {
    void onJsonResult(JSONObject json);
  }

  /**
   * Handle option selection from radio button or text link.
   * Checks which option is selected and executes its callback.
   */
  public static void handleOption(RadioButton option1, Runnable callback1,
                                  RadioButton option2, Runnable callback2, Runnable callback3,
                                  MainActivity2 activity, View view)
  {
    handleSelection(option1, callback1, option2, callback2, callback3, activity, view);
  }

  // Set whether the user took an action (a taken action prevents invoking the cancel callback)
  static void setActionTaken(boolean taken)
  {
    actionTaken = taken;
  }

  /**
   * Convert Bitmap to InputStream with JPEG compression.
   */
  public static InputStream bitmapToStream(Bitmap b)
  {
    // The whole image is compressed into memory, so the returned stream never touches disk and its
    // length is the full JPEG size.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
    return new ByteArrayInputStream(baos.toByteArray());
  }

  /**
   * Convert any image InputStream to JPEG format with compression.
   * Used for normalizing uploaded photos to consistent JPEG format.
   */
  public static InputStream decodeToJpegStream(InputStream is)
  {
    // Any decodable format, PNG included, comes back as JPEG at jpegQuality, which is why image
    // uploads can be sent as JPEG.
    Bitmap bitmap = BitmapFactoryInstrumentation.decodeStream(is);
    return bitmapToStream(bitmap);
  }

  /**
   * Create styled text view for attachment option (camera, gallery, file).
   * Includes icon, typography, and color states for consistent UI.
   */
  private static TextView createOptionView(Context context, int drawableId)
  {
    TextView view = new TextView(context);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    params.topMargin = params.bottomMargin = DimensionUtils.dpToPx(14);
    params.gravity = Gravity.CENTER_VERTICAL;
    view.setLayoutParams(params);

    // The same tint colors the icon and the label, so both change together when pressed.
    int iconColor = ContextCompat.getColor(context, ColorIds.selected_tint);
    TextViewExtKt.setTypography(view, FieldStyle.optionLabel);
    view.setTextColor(buildTextColors(iconColor));

    view.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    view.setCompoundDrawablePadding(DimensionUtils.dpToPx(10));
    TextViewExtKt.applyDrawableTint(view, iconColor);

    // Screen readers announce each option as a button even though it is a plain TextView.
    AccessibilityViewsKt.setAccessibilityAction(view, AttachmentDialogs::setButtonAccessibility);
    return view;
  }

  // Build color state list for pressed/normal states
  private static ColorStateList buildTextColors(int pressedColor)
  {
    // Order matters: ColorStateList takes the first matching state, so the pressed entry must come
    // before the empty catch-all state.
    int[][] states =
    {
      new int[]
      { android.R.attr.state_pressed },
      new int[0]
    };

    // Pressed variant of the color when pressed, the color itself otherwise
    int[] colors =
    {
        ColorUtils2.darken(pressedColor),
        pressedColor
    };

    return new ColorStateList(states, colors);
  }

  /**
   * Get or create application photo directory in the public pictures folder.
   * Returns null if the directory could not be created.
   */
  private static File getPhotoDirectory(Activity activity)
  {
    // The folder is named after the app label, so renaming the app moves where new photos are
    // written.
    File dir = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), activity.getString(StringIds.app_name));

    // When storage is not mounted the path is still returned, so callers may get a directory that
    // does not exist.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      // mkdirs returns false when the folder already exists, so exists() keeps that case from
      // being treated as a failure.
      if (!dir.mkdirs() && !dir.exists())
      {
        Logger2.logError(AttachmentDialogs.class, "failed to create directory");
        return null;
      }
    }
    else
    {
      Logger2.logError(AttachmentDialogs.class, "External storage is not mounted READ/WRITE.");
    }

    return dir;
  }

  /**
   * Open photo InputStream from Photo object.
   * Handles both file-based (before Android 10) and URI-based (Android 10+) access.
   */
  public static InputStream openPhotoStream(Context context, Photo photo) throws FileNotFoundException
  {
    InputStream stream;

    // Before Android 10: Use direct file path when known
    // Otherwise: Use URI access
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        && (photo.pathTo != null))
    {
      stream = new FileInputStream(new File(photo.pathTo));
    }
    else
    {
      ContentResolver resolver = context.getContentResolver();
      // Convert to JPEG if image file
      if (isImageFile(photo))
      {
        // Only jpg, jpeg and png are re-encoded; other files stream as-is, byte for byte.
        stream = AttachmentDialogs.decodeToJpegStream(resolver.openInputStream(photo.uri));
      }
      else
      {
        stream = resolver.openInputStream(photo.uri);
      }
    }
    return stream;
  }

  // Generate timestamp filename: IMG_YYYYMMDD_HHMMSS
  public static String createTimestampFileName()
  {
    // Uses the device's default locale and time zone, for example IMG_20240131_154502.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    return "IMG_" + timeStamp;
  }

  public static long getPhotoFileSize(Context context, Photo photo)
  {
    try
    {
      // The bytes read from the stream are taken as the size and cached on the photo; for a
      // re-encoded image this is the JPEG size, not the original file size.
      return photo.fileSize = countStreamBytes(openPhotoStream(context, photo));
    }
    catch (Exception e)
    {
      Logger2.logError(AttachmentDialogs.class, "error getting file size for uri: " + photo.uri);
      // Returns 0 on any failure, so 0 means both "empty" and "unreadable".
      return 0;
    }
  }

  // Read the stream to its end, close it and return the number of bytes read
  private static int countStreamBytes(InputStream stream) throws IOException
  {
    try
    {
      int total = 0;
      byte[] buffer = new byte[8192];
      int read;
      while ((read = stream.read(buffer)) != -1)
      {
        total += read;
      }
      return total;
    }
    finally
    {
      stream.close();
    }
  }

  public static boolean isImageFile(Photo photo)
  {
    // Matching ignores case, so "JPG" and "Png" count as images; anything else, including gif,
    // does not.
    String fileExtension = photo.fileExtension.getValue();
    return fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("png");
  }

  // Set button class name for accessibility (announces as "button" to screen readers)
  private static Unit setButtonAccessibility(View view, AccessibilityNodeInfoCompat info)
  {
    info.setClassName(Button.class.getName());
    return Unit.INSTANCE;
  }

  // Show the link view only while a radio option is checked
  private static void updateVisibility(TextView chooseLink, RadioGroup group, int id)
  {
    // The group reports -1 when checks are cleared, which hides the link again.
    if (id != -1)
    {
      chooseLink.setVisibility(View.VISIBLE);
    }
    else
    {
      chooseLink.setVisibility(View.GONE);
    }
  }

  // Execute callback for selected radio option or text link
  private static void handleSelection(RadioButton option1, Runnable callback1,
                                      RadioButton option2, Runnable callback2, Runnable callback3,
                                      MainActivity2 activity, View view)
  {
    // option1 takes precedence over option2; with neither checked, callback3 runs, so a file pick
    // is the fallback.
    if (option1.isChecked())
    {
      if (callback1 != null)
      {
        callback1.run();
      }
    }
    else if (option2.isChecked())
    {
      if (callback2 != null)
      {
        callback2.run();
      }
    }
    else
    {
      if (callback3 != null)
      {
        callback3.run();
      }
    }

    // Set before dismissing, so the dismiss listener sees the action and skips the cancel
    // callback.
    actionTaken = true;
    activity.dismissAttachmentDialog();
  }

  private static void runTakePhotoClick(Runnable callback1, MainActivity2 activity, View view)
  {
    callback1.run();

    actionTaken = true;
    activity.dismissAttachmentDialog();
  }

  private static void runGalleryClick(Runnable callback2, MainActivity2 activity, View view)
  {
    callback2.run();

    actionTaken = true;
    activity.dismissAttachmentDialog();
  }

  private static void runFileClick(Runnable callback3, MainActivity2 activity, View view)
  {
    callback3.run();

    actionTaken = true;
    activity.dismissAttachmentDialog();
  }

  // Invoke onCancel callback if user didn't take any action
  private static void onDialogDismissed(final DialogHelpers.DismissListener dismissListener, DialogInterface dialog)
  {
    // actionTaken is static, so it is reset here for the next time the dialog is shown.
    if (!actionTaken && dismissListener != null)
    {
      dismissListener.onCancel();
    }
    actionTaken = false;
  }

  /**
   * Main attachment dialog with radio buttons or text links.
   * Handles camera, gallery, and file upload options with permission checks.
   */
  public static void showAttachmentDialog(
      final MainActivity2 activity,
      final Runnable runTakePhoto,
      final Runnable runChooseExisting,
      final Runnable runChooseFile,
      String fileAccept,
      InputMode inputMode,
      DialogHelpers.DismissListener dismissListener)
  {
    // The activity owns one reusable dialog, so views added to its radio group remain there
    // between calls.
    final Dialog dialog = activity.getAttachmentDialog();

    // Mark the attachment dialog as showing
    if (activity instanceof MainActivity)
    {
      ((MainActivity) activity).attachmentDialogShowing = true;
    }

    TextView chooseFileText = null;
    final TextView reminder = (TextView) dialog.findViewById(ResourceIds.dialog_message_upload);
    String fileTypesString;

    // Format file type message based on accepted types
    if (fileAccept != null && !fileAccept.isEmpty())
    {
      // The 15 MB limit appears only in this text; nothing here enforces it.
      fileTypesString = String.format("Acceptable file types: %s. 15 MB max per file.", fileAccept);
    }
    else
    {
      fileTypesString = String.format("Acceptable file types: %s. 15 MB max per file.",
          "JPG, JPEG, PNG, GIF, PDF, DOCX, DOC, XLSX, XLS");
    }

    // No file picker option: simple title
    if (runChooseFile == null)
    {
      // Without a file picker option the title view stays as laid out and the reminder carries the
      // whole title.
      reminder.setText(SdkCore.config.localize("Add Existing Photo or Take New Photo"));
    }
    else
    {
      // File picker option: enhanced title + message
      chooseFileText = (TextView) dialog.findViewById(ResourceIds.dialog_title_upload);
      chooseFileText.setVisibility(View.VISIBLE);
      LinearLayout.LayoutParams chooseFileTextParams =
          (LinearLayout.LayoutParams)chooseFileText.getLayoutParams();
      chooseFileTextParams.gravity = Gravity.CENTER_HORIZONTAL;
      chooseFileText.setLayoutParams(chooseFileTextParams);
      chooseFileText.setText(SdkCore.config.localize("Upload attachments"));
      reminder.setVisibility(View.VISIBLE);
      reminder.setText(SdkCore.config.localize(fileTypesString));
      reminder.setTypeface(FontStyles.mediumFont().inLight().getTypeface());
      reminder.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    // Custom accessibility node for the dialog's top text view
    ViewCompat.setAccessibilityDelegate(chooseFileText != null ? chooseFileText : reminder, new AccessibilityDelegateCompat()
    {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
      {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setHeading(true);
      }
    });

    TDTextView cancel = (TDTextView) dialog.findViewById(ResourceIds.dialog_one_message);
    cancel.setAccessibilityText(SdkCore.config.localize("Cancel upload attachments"));
    cancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (activity instanceof MainActivity)
        {
          ((MainActivity) activity).attachmentDialogShowing = false;
        }
        // Clearing the flag makes the dismiss below count as a cancel and invoke the cancel
        // callback.
        setActionTaken(false);

        activity.dismissAttachmentDialog();
      }
    });

    final RadioGroup group = (RadioGroup) dialog.findViewById(ResourceIds.dialog_radio_group);

    final TextView takePhotoTextOnly;
    final TextView choosePhotoExistingTextOnly;
    final TextView chooseFileTextOnly;
    // Create UI elements based on input mode (radio vs text links)
    if (inputMode == InputMode.RADIO)
    {
      takePhotoTextOnly = SdkUtils.createStyledRadioButton(activity);
      choosePhotoExistingTextOnly = SdkUtils.createStyledRadioButton(activity);
      chooseFileTextOnly = SdkUtils.createStyledRadioButton(activity);
    }
    else
    {
      takePhotoTextOnly = createOptionView(activity, DrawableIds.take_photo);
      choosePhotoExistingTextOnly = createOptionView(activity, DrawableIds.choose_from_gal);
      chooseFileTextOnly = createOptionView(activity, DrawableIds.doc_tas_folder);
    }

    takePhotoTextOnly.setText(SdkCore.config.localize("Take Photo"));
    choosePhotoExistingTextOnly.setText(SdkCore.config.localize("Choose Existing Photo"));
    // With no file callback the third view stays unlabeled; it is added to the dialog only when
    // the callback exists.
    if (runChooseFile != null)
    {
      chooseFileTextOnly.setText(SdkCore.config.localize("Choose File"));
    }

    // Voice assistant mode: the link view runs the checked radio option
    if (SdkCore.isVoiceAssistantEnabled() && (inputMode == InputMode.RADIO))
    {
      RadioButton takePhoto = (RadioButton) takePhotoTextOnly;
      RadioButton choosePhoto = (RadioButton) choosePhotoExistingTextOnly;

      final TextView chooseAnExistingPhotoLink = (TextView) dialog.findViewById(ResourceIds.dialog_link_text_choose);
      group.setOnCheckedChangeListener(
          (radioGroup, i) -> updateVisibility(chooseAnExistingPhotoLink, radioGroup, i));

      chooseAnExistingPhotoLink.setOnClickListener(
          new RadioClickListener(takePhoto, runTakePhoto, choosePhoto, runChooseExisting, runChooseFile, activity));
    }
    else
    {
      // Standard mode: direct click handlers
      if (runTakePhoto != null)
      {
        takePhotoTextOnly.setOnClickListener(view ->
          runTakePhotoClick(runTakePhoto, activity, view));
      }

      if (runChooseExisting != null)
      {
        choosePhotoExistingTextOnly.setOnClickListener(v ->
          runGalleryClick(runChooseExisting, activity, v));
      }

      if (runChooseFile != null)
      {
        chooseFileTextOnly.setOnClickListener(v ->
          runFileClick(runChooseFile, activity, v));
      }
    }

    // Permissions required : android.permission.WRITE_EXTERNAL_STORAGE
    boolean writeExternalStoragePermissionGranted = (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

    // Permissions required : android.permission.CAMERA
    boolean cameraPermissionGranted = (activity.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

    // Check which permissions need to be requested
    List<String> permissionsToRequest = new ArrayList<>();
    if (!cameraPermissionGranted)
    {
      permissionsToRequest.add(android.Manifest.permission.CAMERA);
    }
    // Above Android 12 this permission is never requested, so a denial there does not block the
    // dialog.
    if (!writeExternalStoragePermissionGranted && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
    {
      permissionsToRequest.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    String[] permissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);

    // Build dialog with permitted options only
    final RadioGroup radioGroup = group;

    final Dialog permittedDialog = dialog;
    final TextView photoExistingText = choosePhotoExistingTextOnly;
    final TextView photoNewText = takePhotoTextOnly;
    final TextView photoPickerText = chooseFileTextOnly;

    // Handle permission request result
    PermissionResultListener permissionResultListener = new PermissionResultListener()
    {
      // Dismiss listener used once the permission request was answered
      final DialogInterface.OnDismissListener dialogDismissListener = (di) -> {
        if (activity instanceof MainActivity)
        {
          MainActivity mainActivity = (MainActivity) activity;
          if (!mainActivity.cameraPermissionGranted)
          {
            mainActivity.attachmentDialogShowing = false;
            mainActivity.cameraPermissionGranted = false;
          }
        }
        onDialogDismissed(dismissListener, di);
      };

      @Override
      public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
      {
        // Replaces the dismiss listener set at the end of showAttachmentDialog; the replacement
        // still invokes the cancel callback when no action was taken.
        permittedDialog.setOnDismissListener(dialogDismissListener);

        // Request code used for the permission request below
        if (requestCode == 23456)
        {
          // Read permission grant results
          boolean permissionCamera = (activity.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

          // A missing storage permission shows an error and never shows the dialog, even if camera
          // was granted.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
              && activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
          {
            // Storage permission is still missing
            activity.showError(SdkCore.config.localize("Permission denial error"));
          }
          else if (!permissionCamera)
          {
            if (activity instanceof MainActivity)
            {
              ((MainActivity) activity).attachmentDialogShowing = true;
            }

            // Without camera permission the Take Photo option is left out and only gallery and
            // file choices are offered.
            if (runChooseExisting != null)
            {
              radioGroup.addView(photoExistingText);
            }
            if (runChooseFile != null)
            {
              radioGroup.addView(photoPickerText);
            }

            permittedDialog.show();
          }
          else
          {
            if (activity instanceof MainActivity)
            {
              ((MainActivity) activity).attachmentDialogShowing = true;
              ((MainActivity) activity).cameraPermissionGranted = true;
            }

            if (runTakePhoto != null)
            {
              radioGroup.addView(photoNewText);
            }
            if (runChooseExisting != null)
            {
              radioGroup.addView(photoExistingText);
            }
            if (runChooseFile != null)
            {
              radioGroup.addView(photoPickerText);
            }

            permittedDialog.show();
          }
        }
        else
        {
          // Any other request code clears the showing flag without showing the dialog.
          if (activity instanceof MainActivity)
          {
            ((MainActivity) activity).attachmentDialogShowing = false;
            ((MainActivity) activity).cameraPermissionGranted = false;
          }
        }
      }
    };

    // All permissions granted: show all options; otherwise request them and decide in the listener
    if (permissions.length == 0)
    {
      if (activity instanceof MainActivity)
      {
        ((MainActivity) activity).attachmentDialogShowing = true;
      }

      if (runTakePhoto != null)
      {
        radioGroup.addView(photoNewText);
      }
      if (runChooseExisting != null)
      {
        radioGroup.addView(photoExistingText);
      }

      if (runChooseFile != null)
      {
        radioGroup.addView(photoPickerText);
      }

      dialog.show();
    }
    else
    {
      if (activity instanceof MainActivity)
      {
        ((MainActivity) activity).attachmentDialogShowing = true;
      }

      // Listen for permission grant, then request permissions
      activity.setPermissionResultListener(permissionResultListener);

      // The listener is registered before the request so the result reaches it.
      activity.requestPermissions(permissions, 23456);
    }

    // Invoke cancel callback if dialog dismissed without action
    dialog.setOnDismissListener((none) -> {
      onDialogDismissed(dismissListener, none);
    });
  }

  public static File createImageFile(Activity activity) throws IOException
  {
    // A null directory makes createTempFile use the default temp folder; the random suffix keeps
    // names unique within the same second.
    return File.createTempFile(createTimestampFileName(), ".JPG", getPhotoDirectory(activity));
  }
}
