package app.screens;

import android.view.View;

import app.screens2.BaseScreen;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.data.Field;
import com.gardafen.members.sdk.data.Photo;
import com.gardafen.members.sdk.data.Screen;

import org.json.JSONObject;

import app.ui.AttachmentDialogs;
import app.ui.FieldView;
import app.ui.PhotoPicker;
import app.ui.Logger2;

/**
 * Handles the specific image upload actions and logic while extending the base screen
 */
public final class ImageUploadController extends BaseScreen implements AttachmentDialogs.JsonResultListener {
    private PhotoPicker photoPicker;
    /**
     * Handles the "tap" to add photo action on the field view, update the photoPicker
     */
    private void onPhotoFieldClick(Field field, Field photoField) {
        // The tapped field's params set which picker options the dialog offers.
        configurePhotoPicker(field);
    }

    /**
     * Opens the PhotoModal screen
     */
    private void openPhotoModal(Photo photo) {
        Screen photoScreen = SdkCore.lifecycle.getScreenByName("PhotoModal");
        if (photoScreen == null) return;

        photoScreen.data.put("photo_data", photo);
        // The modal gets this screen so that it can report a JSON result back through
        // onJsonResult.
        photoScreen.data.put("photo_modal_action_data", this);

        PhotoUploadController controller = new PhotoUploadController();
        controller.screen = photoScreen;
        photoScreen.barColor = screen.barColor;
        controller.setController(this);
        photoScreen.params = screen.params;

        // buildRequestData runs up to three times here, so member_id is rebuilt each time it is
        // read.
        if (createRequestParams().params.containsKey("member_id")) {
            Logger2.logInfo(this, "adding, member_id to params: " + createRequestParams().params.get("member_id"));
            controller.requestParams.params.put("member_id", createRequestParams().params.get("member_id"));
        }

        // Show the modal from the stack of the current modal screen when there is one
        if (activity != null) {
            // A modal screen with its own stack hosts the photo modal on top of itself, so it does
            // not replace the open modal.
            if (activity.rootController.modalScreen != null
                    && activity.rootController.modalScreen.screenStackController != null) {
                activity.rootController.modalScreen.screenStackController.showModalScreen(controller, null);
                return;
            }
            activity.rootController.showModalScreen(controller, null);
        }
    }

    /**
     * This method updates the PhotoPicker so the dialog shows the right options to all TDFields options
     */
    private void configurePhotoPicker(Field field) {
        boolean allowFile = field.params.contains("TDFieldOptionShowFilePicker");
        boolean customBehavior = field.params.contains("TDFieldOptionSuppressPhotoOptions");
        this.photoPicker.showRadio(allowFile, customBehavior);
    }

    /**
     * Shows the upload complete screen in place of this one
     */
    private void showUploadCompleteScreen() {
        BaseScreen completeScreen = Screen.loadScreenByName(activity, "ImageUploadComplete");

        if (completeScreen == null) {
            Logger2.logError(this, "showUploadCompleteScreen error: ImageUploadComplete not found");
            // Without the complete screen, the user is simply taken back.
            activity.onBackPressed();
            return;
        }

        // Leave this screen before pushing the upload complete screen
        activity.onBackPressed();

        screenStackController.pushScreen(completeScreen, true);
    }

    @Override
    public void onJsonResult(JSONObject js) {
        showUploadCompleteScreen();
    }

    @Override
    public void onScreenSet(Screen screen) {
        super.onScreenSet(screen);
        // Create the photo picker; a picked photo opens the photo modal
        photoPicker = new PhotoPicker(activity, photo -> openPhotoModal(photo));

        // Handle the "Tap to add photo" option because we need to update data before showing the Photo Dialog
        View _photoField = (View) valdaLor.get("addImageButton");
        if (_photoField instanceof FieldView) {
            Field photoField = ((FieldView) _photoField).getField();
            photoField.clickActionListener = clickedField -> onPhotoFieldClick(photoField, clickedField);
        }
    }
}
