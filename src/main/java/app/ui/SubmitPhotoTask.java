/*
 * Sends the controller's photo as a multipart request on the AsyncTask background thread, with the
 * attachment type and current member ID as form fields when known. Back on the main thread, the
 * result pair decides the outcome: a successful JSON answer goes to the controller as a
 * UrlResponse, and anything else becomes an error shown on the controller's activity.
 */
package app.ui;

import android.os.AsyncTask;
import android.util.Pair;

import com.gardafen.members.sdk.SdkCore;
import com.gardafen.members.sdk.api.ApiClient;
import com.gardafen.members.sdk.api.UrlResponse;

import org.json.JSONObject;

import java.util.HashMap;

import app.screens.PhotoUploadController;

/** Uploads the controller's photo to /photo_uploads off the main thread and hands the answer to its screen. */
public final class SubmitPhotoTask extends AsyncTask<Void, Void, Pair<Boolean, Object>> {
    private final PhotoUploadController controller;

    public SubmitPhotoTask(PhotoUploadController controller) {
        this.controller = controller;
    }

    @Override
    protected Pair<Boolean, Object> doInBackground(Void... none) {
        HashMap<String, Object> params = new HashMap<>();
        // Each field is added only when its value is non-null, so a missing type or signed-out
        // user leaves the field out of the request.
        if (controller.photo.type != null) params.put("attachment_type_cd", controller.photo.type);
        if (SdkCore.currentUser != null) params.put("member_id", SdkCore.currentUser.getMemberID());
        AttachmentDialogs.getPhotoFileSize(controller.activity, controller.photo);
        // The progress callback is empty, so upload progress is ignored. The pair's first value is
        // the success flag and its second is the parsed body.
        return SdkCore.apiConfig.makeMultiPartApiCall("/photo_uploads", controller.photo, params, bytes -> { });
    }

    @Override
    protected void onPostExecute(Pair<Boolean, Object> result) {
        // Both checks must pass: a successful call whose body is not a JSONObject still takes the
        // error branch.
        if (result.first && result.second instanceof JSONObject) {
            controller.onUrlResponse(new UrlResponse(controller.activity, (JSONObject) result.second));
        } else {
            controller.activity.showError(ApiClient.extractErrorMessage(result));
        }
    }
}
