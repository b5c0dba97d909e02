/*
 * Drives a screen that previews one photo, lets the user rename it, choose an attachment type or
 * swap the image, and then submits it. onScreenSet takes the Photo from screen.data["photo_data"],
 * configures the fields and builds a PhotoPicker whose callback reloads the preview through
 * onPhotoLoaded. Submission either hands the edited photo back to a listener stored in the screen
 * data or starts a SubmitPhotoTask. Because photo and photoPicker are lateinit, onScreenSet must
 * run before any action handler.
 */
package app.screens

import android.os.Build
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.fields.StringFormats
import app.screens2.BaseScreen
import app.ui.PhotoModalListener
import app.ui.PhotoPicker
import app.ui.SubmitPhotoTask
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation
import com.gardafen.members.sdk.api.ApiUtils.FileTypeMapper
import com.gardafen.members.sdk.data.Action
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Photo
import com.gardafen.members.sdk.data.Screen
import com.gardafen.members.sdk.views.FieldView
import com.gardafen.members.sdk.views.FormFieldView
import com.gardafen.members.sdk.views.PhotoPickerView
import com.gardafen.members.sdk.views.PhotoView

class PhotoUploadController : BaseScreen() {
    lateinit var photo: Photo
    private var photoNameField: Field? = null
    private var attachmentTypeField: Field? = null

    private var photoPreviewField: Field? = null
    private lateinit var photoPicker: PhotoPicker


    override fun configureEditor() {
        val nameEditor: TextView? = photoNameView?.getEditText()
        nameEditor?.imeOptions = EditorInfo.IME_ACTION_DONE
    }

    override fun onAction(action: Action?, field: Field?) {
        if (action?.value == "/photo_uploads") {
            submitPhoto()
        } else {
            super.onAction(action, field)
        }
    }

    fun isPhotoAvailable(photo: Photo?): Boolean {
        if (photo == null) {
            return false
        }
        val hasUri: Boolean
        // From Android 10 (Q) only a Uri counts as a source, while older versions also accept a
        // non-empty file path. A non-null image is always enough; otherwise a url or that source
        // is needed, so on API 29 a photo with only pathTo set returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasUri = photo.uri != null
        } else {
            hasUri = !photo.pathTo.isNullOrEmpty() || photo.uri != null
        }
        if (photo.image == null) {
            return (!photo.url.isNullOrEmpty() || hasUri)
        }
        return true
    }


    private fun submitPhoto() {
        attachmentTypeView?.let {
            photo.type = it.fieldValue as String?
        }

        // Editing path: the photo already has a uuid and the screen data holds the picker view,
        // which is cast to PhotoModalListener and receives the photo with its uuid and title
        // before the screen is left with a back press.
        if (photoUuid != null &&
            screen.data["photo_modal_action_data"] is PhotoPickerView
        ) {
            val listener = screen.data["photo_modal_action_data"] as PhotoModalListener
            photo.uuid = photoUuid
            photoNameView?.let {
                photo.title = it.fieldValue as String?
            }

            listener.onPhotoFinished(photo, isEditingExisting)
            activity.onBackPressed()
        } else{
            // Otherwise the photo is uploaded in the background, and a "PhotoModal" screen
            // performs its close action first.
            if (screen.name == "PhotoModal") {
                performAction(closeAction)
            }
            AsyncTaskInstrumentation.execute(SubmitPhotoTask(this))
        }
    }


    private fun openPhotoPicker() {
        photoPicker.showRadio(allowCamera, allowGallery)
    }


    override fun onScreenSet(screen: Screen) {
        photo = screen.data["photo_data"] as Photo
        photoNameField = Field.getFieldByName(screen.fields, "photoName")?.apply {
            text = photo.title
            color = screen.barColor
        }
        attachmentTypeField = Field.getFieldByName(screen.fields, "ref_attachment_type_cd")

        val fileExtension = photo.getFileExtension(activity)
        photoPreviewField = Field.getFieldByName(screen.fields, "photoPreview")?.apply {
            accessibilityLabel = photo.fileNameWithoutExtension ?: StringFormats.localize("Preview")

            // Any format other than PNG, GIF, JPG or JPEG cannot be previewed, so the preview
            // field becomes a centered web image of that type's icon; the !! throws if
            // getFileExtension returns null.
            if (isUnsupportedFormat(fileExtension!!)) {
                this.type = "webImage"
                params.add("TDFieldOptionTextAlignCenter")
                image = "/api/v2/images/" + fileExtension.getIconPrefix() + "_icon.png"
                text = "{400,400}"
            }
        }
        // Field properties above are changed before the base setup, and the views are looked up
        // only after it.
        super.onScreenSet(screen)
        previewView = photoPreviewField?.view as? PhotoView
        addToConsultButton = Field.getFieldByName(screen.fields, "addToConsultButton").view as? FieldView
        if (photoUuid != null && addToConsultButton != null) {
            addToConsultButton!!.setText(StringFormats.localize("Save changes"))
        }
        onPhotoLoaded(photo)
        photoPicker = PhotoPicker(activity, { photo: Photo? ->
            if (photo != null) {
                onPhotoLoaded(photo)
            }
        }
        )
    }

    private fun onPhotoLoaded(photo: Photo) {
        // The preview is set only for the four previewable formats, and a photo with no usable
        // source gets the loading state cleared and a download error shown 300 ms later on the
        // main handler.
        this.photo = photo
        val ext = photo.getFileExtension(activity)
        previewView?.also {
            if (!isUnsupportedFormat(ext!!)) it.setPhoto(photo)
        }

        if (!isPhotoAvailable(photo)) {
            activity.mainHandler.postDelayed(this::finishDownload, 300)
        }
    }

    private fun finishDownload() {
        activity.run {
            setLoading(false)
            showMessage(StringFormats.localize("Download Error"))
        }
    }

    private fun isUnsupportedFormat(ext: FileTypeMapper): Boolean {
        return ext != FileTypeMapper.PNG && ext != FileTypeMapper.GIF && ext != FileTypeMapper.JPG && ext != FileTypeMapper.JPEG
    }

    override fun handleAction(name: String) {
        // "addPhotoToConsult" submits the same way as the "/photo_uploads" action, and
        // "changePhoto" opens the picker with the allowed sources.
        when (name) {
            "addPhotoToConsult" -> {
                submitPhoto()
            }
            "changePhoto" -> {
                openPhotoPicker()
            }
            else -> {
                super.handleAction(name)
            }
        }
    }

    val photoNameView: FormFieldView?
        get() {
            return photoNameField?.let {
                return it.view as? FormFieldView
            }
        }
    private val attachmentTypeView: FormFieldView?
        get() {
            return attachmentTypeField?.let {
                return it.view as? FormFieldView
            }
        }

    companion object {
        val UPLOAD_ERROR_TITLE = StringFormats.localize("Upload Error")
    }

    var controller: BaseScreen? = null
    /**
     * A non-null value marks an edit of an existing photo: it selects the hand-back path in
     * submitPhoto and the "Save changes" label.
     */
    var photoUuid: String? = null
    var isEditingExisting = false
    var allowCamera = false
    var allowGallery = false

    private var previewView: PhotoView? = null
    var addToConsultButton: FieldView? = null
}
