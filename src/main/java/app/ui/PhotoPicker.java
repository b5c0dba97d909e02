/*
 * Lets the user attach a photo or file through a dialog offering camera capture, an image pick and
 * a document picker, and hands the result to photoCallback as a Photo. show stores the
 * configuration and opens the dialog; each launcher marks the activity busy, starts an external
 * activity with its own request code and registers a result lambda on the activity. The matching
 * handler checks that code and RESULT_OK (-1), then builds the Photo or clears the busy state,
 * which also fires cancelCallback. show must run before the document picker, which reads
 * configuration.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.api.ApiUtils.FileTypeMapper;
import com.gardafen.members.sdk.data.Photo;

import ai.DrawableIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPicker {

    /**
     * Temp file path made by launchCameraLegacy and read by sendCapturedPhoto; only that pre-Q
     * path sets it, so on Android Q and above it stays null and the Photo relies on its URI.
     */
    private String lastPhotoPath;
    private MainActivity activity;
    private PhotoCallback photoCallback;
    private ErrorCallback errorCallback;
    private CancelCallback cancelCallback;
    /**
     * Null until show runs; launchGalleryPicker dereferences it, so that launcher is only
     * reachable after show.
     */
    private PickerConfiguration configuration = null;

    private void launchGalleryPicker() {
        setPickerBusy(true);

        // Each configured extension is lowercased and mapped; unmapped ones are dropped, and audio
        // types are also dropped when both the standalone-SDK check and the app check on activity
        // are true.
        final List<String> extensions = configuration.getExtensions();
        final List<FileTypeMapper> alloweTypes = new ArrayList<>();
        final StringBuilder concatenated = new StringBuilder();

        for (int i = 0; i < extensions.size(); i++) {
            final String ext = extensions.get(i);
            final FileTypeMapper mapper = FileTypeMapper.fromExtension(ext.toLowerCase());

            if (mapper == null) {
                continue;
            }

            if (!(SdkUtils.isStandaloneSdk() && SdkUtils.isGardafenApp(activity)
                    && mapper.getMimeType().contains("audio"))) {
                alloweTypes.add(mapper);
                concatenated.append(mapper.getMimeType());

                if (i < alloweTypes.size() - 1) {
                    concatenated.append("|");
                }
            }
        }

        if (alloweTypes.isEmpty()) {
            if (!SdkUtils.isGardafenApp(activity) && !SdkUtils.isStandaloneSdk()) {
                alloweTypes.addAll(Arrays.asList(FileTypeMapper.values()));
                concatenated.append("*/*");
            } else {
                final List<FileTypeMapper> exludingAudio = Arrays.asList(FileTypeMapper.values());
                int i;

                for (i = 0; i < exludingAudio.size(); i++) {
                    final FileTypeMapper mapper = exludingAudio.get(i);
                    if (!mapper.getMimeType().contains("audio")) {
                        alloweTypes.add(mapper);
                        concatenated.append(mapper.getMimeType());
                        if (i < alloweTypes.size() - 1) {
                            concatenated.append("|");
                        }
                    }
                }
            }
        }

        // One MIME type per allowed mapper, passed as EXTRA_MIME_TYPES alongside the concatenated
        // string given to setType.
        final String[] mimeTypes = new String[alloweTypes.size()];
        for (int i = 0; i < alloweTypes.size(); i++) {
            mimeTypes[i] = alloweTypes.get(i).getMimeType();
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(concatenated.toString());
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        activity.startActivityForResult(intent, 33334);
        // The lambda captures alloweTypes so the result is checked against the same list that
        // built the filter.
        activity.setActivityResultListener((requestCode, resultCode, data) -> handleFilePickResult(alloweTypes, requestCode, resultCode, data));
    }

    private void pickImageFromGallery() {
        setPickerBusy(true);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        activity.startActivityForResult(intent, 33331);
        activity.setActivityResultListener((requestCode, resultCode, data) -> handleImagePickResult(requestCode, resultCode, data));
    }

    private static boolean fileExists(final String filePath) {
        return filePath != null && (new File(filePath)).exists();
    }

    private static String getExtension(final Context context, final Uri uri) {
        final String fileName = getFileName(context, uri);
        // Takes the text after the last dot: "scan.final.PDF" gives "PDF"; a name with no dot
        // gives the whole name, since lastIndexOf returns -1 and substring(0) follows.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;

        // Only content URIs are queried for DISPLAY_NAME; other schemes, or a query with no row,
        // fall back to the last path segment, so a path ending /DCIM/img.jpg gives img.jpg.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');

            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    private void handleFilePickResult(List<FileTypeMapper> allowedTypes, int requestCode, int resultCode, final Intent data) {
        if (33334 == requestCode && -1 == resultCode && data != null) {
            final String filePath = SdkUtils.getFilePathFromIntent(activity, data);

            final Photo photo = new Photo(filePath, "", null);
            photo.uri = data.getData();
            photo.uploadFilename = getFileName(activity, photo.uri);
            // The extension comes from the display name, so report.pdf maps to PDF; alloweTypes
            // never holds null, so a name that maps to no type is rejected below.
            photo.fileExtension = Photo.getExtensionFromString(getExtension(activity, photo.uri));

            // On the unsupported-type path the busy flags are cleared and cancelCallback is not
            // called.
            if (!allowedTypes.contains(photo.fileExtension)) {
                activity.externalUiShowing = false;
                activity.awaitingResult = false;
                if (errorCallback != null) {
                    errorCallback.onError(ErrorCallback.PickerError.UNSUPPORTED_FILE_TYPE);
                }
            } else {
                photoCallback.onPhotoSelected(photo);
            }
        } else {
            // Any other outcome, including a cancelled picker, clears the busy flags and fires
            // cancelCallback.
            setPickerBusy(false);
        }
    }

    private void handleImagePickResult(int requestCode, int resultCode, final Intent data) {
        if (33331 == requestCode && -1 == resultCode && data != null) {
            final String filePath = SdkUtils.getFilePathFromIntent(activity, data);

            final Photo photo = new Photo(filePath, "", null);
            photo.uri = data.getData();
            photo.uploadFilename = getFileName(activity, photo.uri);
            // Forced to JPG whatever the picked image's real format, unlike the document path,
            // which reads it from the name.
            photo.fileExtension = FileTypeMapper.JPG;
            photoCallback.onPhotoSelected(photo);
        } else {
            setPickerBusy(false);
        }
    }

    private void handleCameraResult(final Uri uri, final String filename, final int requestCode, final int resultCode, final Intent data) {
        Logger2.logInfo(this, "takePhotoIntent, resultCode: " + resultCode);
        // data is not inspected: the image went to the URI given as EXTRA_OUTPUT, so request code
        // and result alone decide success.
        if (33332 == requestCode && -1 == resultCode) {
            sendCapturedPhoto(uri, filename);
        } else {
            // On Android Q and above the URI is the MediaStore row inserted before capture, so a
            // cancelled or failed capture deletes it and leaves no empty image behind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
            setPickerBusy(false);
        }
    }

    private void sendCapturedPhoto(final Uri uri, final String filename) {
        final Photo photo = new Photo(lastPhotoPath, "", null);
        photo.uri = uri;
        photo.uploadFilename = filename;
        photo.fileExtension = FileTypeMapper.JPG;

        photoCallback.onPhotoSelected(photo);
        lastPhotoPath = null;
    }

    public static boolean setThumbnail(Context context, int size, ImageView imageView, Uri uri, String path) {
        // Checks in order PDF, Word, Excel and audio (MP4 included) for a fixed icon, then decodes
        // a thumbnail for JPG, JPEG, PNG and GIF; anything else gets the unknown icon. Returns
        // false only when opening the URI stream throws, otherwise true or the result of
        // setOrientedThumbnail.
        final String extension = getExtension(context, uri);
        final FileTypeMapper mapper = Photo.getExtensionFromString(extension);

        if (mapper == FileTypeMapper.PDF) {
            imageView.setImageResource(DrawableIds.iconPdf);
            return true;
        }

        if (mapper == FileTypeMapper.DOC || mapper == FileTypeMapper.DOCX) {
            imageView.setImageResource(DrawableIds.iconWord);
            return true;
        }

        if (mapper == FileTypeMapper.XLS || mapper == FileTypeMapper.XLSX) {
            imageView.setImageResource(DrawableIds.iconExcel);
            return true;
        }

        if (mapper == FileTypeMapper.MP3 || mapper == FileTypeMapper.MP4 || mapper == FileTypeMapper.WAV || mapper == FileTypeMapper.M4A || mapper == FileTypeMapper.AAC) {
            imageView.setImageResource(DrawableIds.iconAudio);
            return true;
        }

        if (mapper == FileTypeMapper.JPG || mapper == FileTypeMapper.JPEG || mapper == FileTypeMapper.PNG || mapper == FileTypeMapper.GIF) {
            Bitmap bitmap;
            ExifInterface exif;

            // Android Q and above read bitmap and EXIF through the URI; older versions use the
            // file path when it exists and fall back to the URI stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bitmap = GraphicsUtils.decodeBitmapFromUri(context, uri);
                exif = GraphicsUtils.readExifFromUri(context, uri);
            } else if (fileExists(path)) {
                bitmap = GraphicsUtils.decodeSampledBitmapFromFile(context, path);
                exif = GraphicsUtils.readExif(path);
            } else {
                try {
                    bitmap = BitmapFactoryInstrumentation.decodeStream(context.getContentResolver().openInputStream(uri));
                } catch (Exception e) {
                    return false;
                }

                exif = GraphicsUtils.readExifFromUri(context, uri);
            }

            return GraphicsUtils.setOrientedThumbnail(size, bitmap, exif, imageView);
        }

        imageView.setImageResource(DrawableIds.iconUnknown);
        return true;
    }

    /**
     * Keeps the activity's external-activity and picker flags in step. Clearing busy notifies
     * cancelCallback when one was given to the constructor.
     */
    private void setPickerBusy(boolean busy) {
        if (activity != null) {
            activity.externalUiShowing = busy;
            activity.awaitingResult = busy;
        }

        if (!busy && cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }

    private void launchCamera() {
        setPickerBusy(true);

        // Android Q and above use the MediaStore API, older versions a temp file
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            insertPendingImageAndCapture();
        } else {
            launchCameraLegacy();
        }
    }

    private void launchCameraLegacy() {
        try {
            // The temp file reaches the camera app through a FileProvider URI whose authority is
            // the package name plus a fixed suffix; errors are only logged, leaving the busy flags
            // as launchCamera set them.
            File photoFile = AttachmentDialogs.createImageFile(activity);
            lastPhotoPath = photoFile.getAbsolutePath();
            startCameraIntent(FileProvider.getUriForFile(activity, activity.getPackageName() + ".teladocpicturesprovider", photoFile), photoFile.getName());
        } catch (Exception e) {
            Logger2.logError(this, "error setting temp photo file: " + e.getMessage());
        }
    }

    private void startCameraIntent(final Uri uri, final String filename) {
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Set before the resolve check, so it stays true when no camera app is found and the
        // method returns.
        activity.externalUiShowing = true;
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
            Logger2.logError(this, "takePictureIntent activity not resolved");
            return;
        }
        // The lambda captures uri and filename so handleCameraResult can deliver or delete that
        // same item.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(takePictureIntent, 33332);
        activity.setActivityResultListener((requestCode, resultCode, data) -> handleCameraResult(uri, filename, requestCode, resultCode, data));
    }

    /**
     * Inserts a pending image into the MediaStore and starts the camera with its URI.
     */
    private void insertPendingImageAndCapture() {
        // Add a specific media item.
        final ContentResolver resolver = activity.getContentResolver();
        final ContentValues values = new ContentValues();

        String filename = AttachmentDialogs.createTimestampFileName() + ".JPG";

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // IS_PENDING 1 keeps the new row hidden from other apps until it is cleared below.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);

        // A null URI means the insert failed; the method stops after logging, with the busy flags
        // still set.
        final Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        Logger2.logInfo(this, "photoUri: " + uri);
        if (uri == null) {
            Logger2.logError(this, "photoUri null");
            return;
        }
        // Pending is cleared and the camera started inside the try-with-resources block, so an
        // IOException from opening the descriptor skips both; the descriptor is closed when the
        // block ends.
        try (final ParcelFileDescriptor imageFd = resolver.openFileDescriptor(uri, "w", null)) {
            // Release the "pending" status.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            startCameraIntent(uri, filename);
        } catch (IOException e) {
            Logger2.logError(this, "error opening file descriptor: " + e.getMessage());
        }
    }

    public void show(final PickerConfiguration configuration, final AttachmentDialogs.InputMode inputMode) {
        // Stored before the dialog opens because launchGalleryPicker reads it when the user
        // chooses that option.
        this.configuration = configuration;
        AttachmentDialogs.showAttachmentDialog(activity,
                configuration.isCameraEnabled() ? this::launchCamera : null,
                configuration.isPickEnabled() ? this::pickImageFromGallery : null,
                configuration.isGalleryEnabled() ? this::launchGalleryPicker : null,
                configuration.getExtensionsLabel(),
                inputMode, cancelCallback);
    }

    public void showRadio(final boolean isMessagesTab, final boolean isConversationsTab) {
        // Camera and image pick are offered except on the conversations tab, the document picker
        // only on the messages tab; null extensions leave the list empty, so the document picker
        // uses its fallback types.
        show(new PickerConfiguration(!isConversationsTab, !isConversationsTab, isMessagesTab, null), AttachmentDialogs.InputMode.RADIO);
    }

    public PhotoPicker(final MainActivity activity, final PhotoCallback photoCallback) {
        this(activity, photoCallback, null, null);
    }

    public PhotoPicker(final MainActivity activity, final PhotoCallback photoCallback, ErrorCallback errorCallback) {
        this(activity, photoCallback, errorCallback, null);
    }

    /**
     * photoCallback is called on success with no null check, so it must be non-null; errorCallback
     * and cancelCallback may be null.
     */
    public PhotoPicker(final MainActivity activity, final PhotoCallback photoCallback, ErrorCallback errorCallback, CancelCallback cancelCallback) {
        this.activity = activity;
        this.photoCallback = photoCallback;
        this.errorCallback = errorCallback;
        this.cancelCallback = cancelCallback;
    }

    public interface PhotoCallback {

        void onPhotoSelected(Photo photo);
    }

    public interface ErrorCallback {

        enum PickerError {
            UNSUPPORTED_FILE_TYPE
        }

        void onError(final PickerError error);
    }

    /**
     * As a DismissListener the same object goes to the attachment dialog, and setPickerBusy(false)
     * calls its onCancel.
     */
    public interface CancelCallback extends DialogHelpers.DismissListener {

        void onCancel();
    }

    public static class PickerConfiguration {

        /**
         * Raw list copied from the constructor argument; getExtensions returns this list itself,
         * so a caller's changes show up in later labels and picker filters.
         */
        private final ArrayList extensions = new ArrayList();

        private final boolean cameraEnabled;
        private final boolean pickEnabled;
        private final boolean galleryEnabled;

        public PickerConfiguration(final boolean cameraEnabled, final boolean pickEnabled, final boolean galleryEnabled, final List extensions) {
            this.cameraEnabled = cameraEnabled;
            this.pickEnabled = pickEnabled;
            this.galleryEnabled = galleryEnabled;
            if (extensions != null) {
                this.extensions.addAll(extensions);
            }
        }

        public ArrayList getExtensions() {
            return extensions;
        }

        public String getExtensionsLabel() {
            final StringBuilder builder = new StringBuilder();

            for (int i = 0; i < extensions.size(); i++) {
                // Elements must be Strings because of the cast; ["pdf", "jpg"] gives "PDF, JPG",
                // and an empty list gives an empty label.
                builder.append(((String) extensions.get(i)).toUpperCase());
                if (i != extensions.size() - 1) {
                    builder.append(", ");
                }
            }

            return builder.toString();
        }

        public boolean isCameraEnabled() {
            return cameraEnabled;
        }

        public boolean isGalleryEnabled() {
            return galleryEnabled;
        }

        public boolean isPickEnabled() {
            return pickEnabled;
        }
    }

    public interface ConfigurationProvider {
        PickerConfiguration getConfiguration();
    }
}
