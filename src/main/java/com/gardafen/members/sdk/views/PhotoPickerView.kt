package com.gardafen.members.sdk.views

import res.DimenIds
import res.DrawableIds
import res.ResourceIds
import res.TagIds
import android.graphics.Color
import android.net.Uri
import android.transition.TransitionManager
import android.util.Base64
import android.util.Base64OutputStream
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.fields.applyDrawableTint
import app.fields.applyPadding
import app.fields.applyTypography
import app.fields.localize
import app.fields.nullIfUnset
import app.form2.Dimension
import app.form2.DimensionUnit
import app.form2.FieldRenderer
import app.form2.FieldStyle
import app.json.tryParseJSONProperty as fromJsonOrSelf2
import app.screens.PhotoUploadController
import app.screens2.BaseScreen
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Photo
import com.gardafen.members.sdk.data.dialogByName
import com.gardafen.members.sdk.data.palette.PaletteValues
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView
import app.thread.TaskExecutor
import org.json.JSONArray
import org.json.JSONObject
import palette.ColorSet
import palette.ColorSetPalette
import palette.PaletteColors
import app.ui.AttachmentDialogs
import app.ui.FieldErrorDisplay
import app.ui.FieldErrorState
import app.ui.FieldView
import app.ui.PhotoModalListener
import app.ui.PhotoPicker
import app.ui.findParentGroup as findParentGroupWithDefault
import app.ui.getFieldDataValue
import app.ui.getScreenDataValue
import app.ui.logError
import app.ui.putActionData
import units.dpToPx as dpFloatToPx
import units.dpToPx
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Field view that lays out photo slots in rows of three, up to photoLimit slots, and keeps the
 * picked photos in photosArray. refreshViews maps photosArray[k] onto chips[k]. Picking a photo
 * goes through PhotoPicker and then a modal screen, which reports back through onPhotoFinished.
 * The field value is read and written as a map keyed by the field name.
 */
class PhotoPickerView(mainAct: MainActivity, controller: BaseScreen, field: Field) : LinearLayout(mainAct), FieldView, PhotoModalListener, FieldErrorDisplay {
    /**
     * Picked photos in slot order: entry k is drawn on chips[k]. refreshViews, removePhotoAt,
     * setErrorStatus and collectPhotoData all rely on this alignment.
     */
    val photosArray: ArrayList<Photo> = arrayListOf()
    /**
     * Starts at 3 and is replaced in init by readUploadLimit before any row or chip is built,
     * since the label, row count and chip count are all derived from it.
     */
    private var photoLimit = 3
    /**
     * Each row holds up to three chips, so chips[k] sits in rows[k / 3] at child position k % 3.
     */
    private val rows = arrayListOf<LinearLayout>()
    private val chips = arrayListOf<PhotoPickerChip>()
    /**
     * JvmName renames the generated getter so it does not clash on the JVM with the explicit
     * getField override below.
     */
    @get:JvmName("boundField") val field: Field = field
    override fun getField() = field
    private val fieldBinding = FieldErrorState(field)
    private val controller: BaseScreen = controller
    private val activity: MainActivity = mainAct
    private val rowContainer: LinearLayout
    /**
     * True while an error is displayed; setErrorStatus is its only writer and isValid returns its
     * negation.
     */
    private var errorStatus = false
    private var labelView: FormTextLabelTextView? = null
    private val photoPicker = PhotoPicker(activity) { onPhotoPicked(it) }
    private val errorView: TextView
    /**
     * Set from the photo_minimum_limit option, or -1 when that is absent or not an integer; with
     * -1, isFilled is always true and refreshViews always clears the error.
     */
    private val minPhotos: Int
    /**
     * Resolved on first use rather than in the constructor, because a freshly created view has no
     * parent yet; once resolved, the value is kept.
     */
    private val sceneRootLazy = lazy { findSceneRoot() }

    /**
     * Works out which slot was tapped by scanning each row for the view itself, or for a child
     * group that contains it. Index is row * 3 + column, so the second chip of the second row
     * gives 1 * 3 + 1 = 4.
     */
    private val chipClickListener: View.OnClickListener = View.OnClickListener { view ->
            var index = - 1
            this.rows.forEachIndexed { i, vg ->
                    for (j in 0 until vg.childCount)
                        if (vg.getChildAt(j) == view || (vg.getChildAt(j) as? ViewGroup) != null && (vg.getChildAt(j) as ViewGroup).indexOfChild(
                                view
                            ) != -1
                        ) {
                            index = i * 3 + j
                            break
                        }
            }
            activity.hideKeyboard()
            // A chip that already shows a photo opens the edit dialog for that index; an empty
            // slot opens the picker instead.
            if ((view as PhotoPickerChip).isPreview()) openEditDialog(index) else {
                // Both picker flags come from the field params and default to false when params is
                // null.
                val show = this.field.`params`?.contains("TDFieldOptionShowFilePicker") ?: false
                val hide = this.field.`params`?.contains("TDFieldOptionSuppressPhotoOptions") ?: false
                this.photoPicker.showRadio(show, hide) }
    }

    private val palette: PhotoPalette = PhotoPalette(ColorSet.fromField(mainAct, field), mainAct)

    /**
     * The order matters here. Layout params come first, then the limit, since the label, row count
     * and chip count read photoLimit. Stored photos load last, so refreshViews finds the chips and
     * errorView already built.
     */
    init {
        // Registers this view on its field so code holding the Field can reach the view.
        field.view = this
        applyLayoutParams()
        photoLimit = readUploadLimit()
        val minPhotosOption = getStringOption("photo_minimum_limit")?.toIntOrNull()
        minPhotos = minPhotosOption ?: -1

        // A non-blank title is used as is; otherwise the localized default text, filled in with
        // photoLimit, is used.
        val label = field.title?.takeUnless { it.isBlank() }
            ?: localize("Share up to %s photos with the doctor", photoLimit) ?: ""
        // The label is added only when the title was used as is, or when the limit is 3. A default
        // text with any other limit adds no label, so labelView stays null and later calls on it
        // do nothing.
        if ((label.isNotEmpty() && field.title == label) || photoLimit == 3) {
            val labelTextView = FormTextLabelTextView(activity)
            labelTextView.text = label
            labelTextView.applyTypography(FieldStyle.LABEL)
            // Same constant that setErrorStatus restores when the error clears.
            labelTextView.setTextColor(-11118761)
            addView(labelTextView)
            this.labelView = labelTextView
        }

        // Rounds up so a partial last row is still built, e.g. a limit of 7 gives ceil(7 / 3.0) =
        // 3 rows holding 3, 3 and 1 chips.
        val numRows = Math.ceil(photoLimit / 3.0).toInt()
        val rowContainer = LinearLayout(activity)
        rowContainer.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        rowContainer.orientation = LinearLayout.VERTICAL
        rowContainer.weightSum = numRows.toFloat()
        rowContainer.clipChildren = false
        rowContainer.clipToPadding = false
        addView(rowContainer)
        this.rowContainer = rowContainer


        // Counts the chips still to create so the last row stops at the limit instead of filling
        // to three.
        var totalRemaining = photoLimit
        for (row in 0 until numRows) {
            val linearLayout = createRow()
            rows.add(linearLayout)

            rowContainer.addView(linearLayout)
            // photosArray is still empty during construction, so every row after the first starts
            // GONE until refreshViews reveals it.
            if (row > 0 && photosArray.size < 3) {
                linearLayout.visibility = View.GONE
            }
            while (linearLayout.childCount < 3 && totalRemaining > 0) {
                // Zero-based slot index; the chip itself is given the one-based number i + 1.
                val i = row * 3 + linearLayout.childCount
                val chip = createChip(linearLayout, i + 1)
                this.chips.add(chip)
                // Automation tags and content descriptions are set only when SdkCore.enabled is
                // true.
                if (SdkCore.enabled) {
                    chip.setTag(TagIds.__td_sdk_automation_position, i)
                    chip.contentDescription = "$i photo"
                }
                totalRemaining--
            }
        }
        // Added after the rows so the error text appears below the grid.
        errorView = createErrorView()
        addView(errorView)
        loadPhotosFromField()
    }

    private fun findSceneRoot(): ViewGroup? {
        // Prefers the nearest ancestor with the transitionRoot id and otherwise uses the direct
        // parent, which may be null.
        return findParentGroupWithDefault(ResourceIds.transitionRoot) ?: parent as? ViewGroup
    }

    private fun getSceneRootForTransition(): ViewGroup? {
        return this.sceneRootLazy.value
    }

    private fun loadPhotosFromField() {
        // Stored photos come from the images data value. When it does not parse to an array,
        // nothing is loaded and refreshViews is not called here.
        val fieldValueArray = field.getFieldDataValue("images").fromJsonOrSelf2<JSONArray>()
        if (fieldValueArray != null) {
            // Entries that are not JSON objects are skipped, so the loaded order can be shorter
            // than the stored array.
            val loadedPhotos = (0 until fieldValueArray.length()).mapNotNull { i ->
                fieldValueArray.optJSONObject(i)?.let { jsonObject -> parsePhoto(jsonObject) }
            }.toCollection(ArrayList<Photo>())
            photosArray.addAll(loadedPhotos)
            refreshViews()
        }
    }

    private fun parsePhoto(json: JSONObject): Photo {
        // optString yields an empty string for missing keys. refreshViews treats an empty url the
        // same as no url.
        val photo = Photo(null,
            json.optString("description"),
            json.optString("uuid")
        )
        photo.url = json.optString("url")
        return photo
    }

    /**
     * The caller must pass an index below photosArray.size, since the lookup is not
     * bounds-checked.
     */
    fun openPhotoAt(index: Int) {
        openPhotoModal(photosArray[index])
    }

    /**
     * Removing shifts every later photo down one slot. refreshViews then redraws all chips from
     * their new positions and shows the fallback on the freed last slot.
     */
    fun removePhotoAt(index: Int) {
        photosArray.removeAt(index)
        chips.getOrNull(index)?.showImageFallback()
        refreshViews()
    }

    private fun onPhotoPicked(photo: Photo) {
        openPhotoModal(photo)
    }

    private fun openPhotoModal(photo: Photo) {
        // Returns silently when the modal screen cannot be found, so the photo is neither shown
        // nor stored.
        val screen = SdkCore.getInstance().findScreen(this.photoModalScreenName) ?: return
        screen.data["photo_data"] = photo
        // The modal gets this view as its listener data, which is how onPhotoFinished gets called
        // back.
        screen.data["photo_modal_action_data"] = this
        val controller = PhotoUploadController()
        controller.screen = screen
        controller.photoUuid = photo.uuid
        // Each flag is derived only from the presence of one option string in the field params.
        controller.isEditingExisting = field.`params`.contains("TDFieldOptionSendBase64")
        controller.allowCamera = field.`params`?.contains("TDFieldOptionShowFilePicker") == true
        controller.allowGallery = field.`params`?.contains("TDFieldOptionSuppressPhotoOptions") == true
        field.screen.barColor?.let { barColor -> controller.screen.barColor = barColor }
        val layoutManager = activity.rootController
        // If a modal with a child screen manager is already showing, the new modal is stacked
        // inside it and the method returns. Otherwise the root controller shows it.
        layoutManager.modalScreen?.childScreenManager?.let {
            it.showModalScreen(controller, null)
            return
        }
        layoutManager.showModalScreen(controller, null)
    }

    /**
     * Edited photos are matched by their base64 hash, so they must be encoded first. New photos
     * are matched by uuid and placed at once on the calling thread.
     */
    override fun onPhotoFinished(photo: Photo, isEdit: Boolean, existingPhotoUuid: String?) {
        if (isEdit)
            // Encoding runs on a separate thread; the matching then runs on the main thread once
            // base64hashCode reflects this photo.
            TaskExecutor.newThread(Runnable { encodeInBackground(photo); post { placePhoto(photo, isEdit, existingPhotoUuid) } }, "getBase64String").start()
        else
            placePhoto(photo, isEdit, existingPhotoUuid)
    }

    /**
     * A match is replaced in place so the photo keeps its slot; otherwise it is appended. For
     * example, a new photo whose uuid or existingPhotoUuid equals that of entry 1 overwrites entry
     * 1, while an unmatched one goes to the end.
     */
    private fun placePhoto(photo: Photo, isEdit: Boolean, existingPhotoUuid: String?) {
        val indexOfPhoto = if(isEdit) photosArray.indexOfFirst { it.base64hashCode == photo.base64hashCode }
            else photosArray.indexOfFirst { it.uuid == photo.uuid || (existingPhotoUuid != null && existingPhotoUuid == it.uuid) }

        if (indexOfPhoto >= 0)
            photosArray[indexOfPhoto] = photo
        else
            photosArray.add(photo)
        refreshViews()
    }

    private fun encodeInBackground(photo: Photo) {
        encodeBase64(photo)
    }

    private fun encodeBase64(photo: Photo): Unit{
        try {
            // Streams the photo through the encoder in 10240-byte chunks rather than reading the
            // whole file before encoding.
            val inputStream: InputStream = AttachmentDialogs.openPhotoStream(activity, photo)
            val buffer = ByteArray(10240)
            val output = ByteArrayOutputStream()
            val base64OutputStream = Base64OutputStream(output, Base64.DEFAULT)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                base64OutputStream.write(buffer, 0, bytesRead)
            }
            // The encoder writes its last partial group and padding only on close, so output is
            // read after this line.
            base64OutputStream.close() // This closes output!!!
            val base64 = output.toString()
            photo.base64 = base64
            // placePhoto compares this hash to match an edited photo to its slot. If encoding
            // throws, neither field changes and only an error is logged.
            photo.base64hashCode = base64.hashCode()
        } catch (e: Exception) {
            logError("error encoding base64")
        }
    }

    private val photoModalScreenName: String
        get() = this.field.screen?.getScreenDataValue("modal_screen")?.fromJsonOrSelf2<String>() ?: "ConsultationPhotoModal"

    override fun reset() { }

    private fun openEditDialog(index: Int) {
        // Does nothing when the field has no screen or the screen has no edit_photo dialog.
        val screen = field.screen ?: return
        val dialogName = "edit_photo"
        val foundDialog = dialogByName(screen, dialogName) ?: return
        val actionsList = foundDialog.fields
        // The remove button is tagged with the slot index and this field's name so its action can
        // identify the slot and the picker.
        val removeButtonIndex = Field.getFieldByName(actionsList, "remove")
        if (removeButtonIndex != null) {
            removeButtonIndex.putActionData("index", index)
            removeButtonIndex.putActionData("photoPicker", this.field.name)
        }
        val updatedEditButtonIndex = Field.getFieldByName(actionsList, "edit")
        if (updatedEditButtonIndex != null) {
            // With TDFieldOptionDisableEdit the edit button is taken out of the dialog's fields
            // list, though it is still tagged with the picker name below.
            if (this.field.`params`?.contains("TDFieldOptionDisableEdit") == true)
                actionsList.remove(updatedEditButtonIndex)
            else
                updatedEditButtonIndex.putActionData("index", index)

            updatedEditButtonIndex.putActionData("photoPicker", this.field.name)
        }
        this.activity.showDialog(controller, foundDialog)
    }

    /**
     * Returns the inverse of errorStatus, which is true while an error is shown.
     */
    override fun isValid(): Boolean = !this.errorStatus

    override fun setFieldValue(value: Any) {
        // Only a HashMap whose entry under the field name is an ArrayList is accepted; anything
        // else leaves the current photos unchanged.
        if (value !is HashMap<*, *>)
            return
        val photoArray = (value[this.field.name] as? ArrayList<*>) ?: return
        // All photos are cleared and every chip shows the fallback before the list is rebuilt from
        // the incoming maps.
        photosArray.clear()
        this.chips.forEach { view -> view.showImageFallback()}
        photoArray.forEach { o ->
            val photoMap = o as HashMap<*, *>
            val photo = Photo(photoMap["image"] as String?,
                photoMap["description"] as String?,
                photoMap["uuid"] as String?
            )
            (photoMap["uri"] as? Uri)?.let {
                photo.uri = it
            }
            (photoMap["url"] as? String)?.let {
                photo.url = it
            }
            photosArray.add(photo)
        }
        // Refreshes at once if the grid has a settled layout. Otherwise it waits for the next
        // layout pass, because uri thumbnails are sized from chip widths, which are 0 before
        // layout.
        if (rowContainer.isLaidOut && !rowContainer.isLayoutRequested) {
            refreshOnLayout()
        } else {
            rowContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself so the refresh runs only once per setFieldValue
                    // call.
                    view.removeOnLayoutChangeListener(this)
                    refreshOnLayout()
                }
            })
        }

    }

    private fun refreshOnLayout() {
        this.refreshViews()
    }

    override fun getFieldValue(): Any {
        return collectPhotoData(false)
    }

    /**
     * Builds one map per photo in slot order under the field name. uuid and description default to
     * empty strings, and uri and a non-empty url are added only when set. image is added only when
     * includeAttachment is true, and image_base64 only with TDFieldOptionSendBase64 and an encoded
     * photo.
     */
    fun collectPhotoData(includeAttachment: Boolean): HashMap<String, Any?> {
        val photos = this.photosArray.map { photo ->
            val uuid = photo.uuid ?: ""
            val title = photo.title ?: ""
            val dataElement: HashMap<String, Any?> = hashMapOf("uuid" to uuid, "description" to title)
            photo.uri?.let { dataUri ->
                dataElement["uri"] = dataUri
            }
            photo.url?.let { photoUrl ->
                if (photoUrl.length != 0) {
                    dataElement["url"] = photo.url
                }
            }
            if (includeAttachment)
                dataElement["image"] = photo.pathTo
            if (this.field.`params`.contains("TDFieldOptionSendBase64"))
                photo.base64?.let { dataBase64 ->
                    dataElement["image_base64"] = dataBase64
                }
            dataElement
        }
        // The list is wrapped in an ArrayList, the type setFieldValue reads under the field name.
        val data = hashMapOf<String, Any?>(this.field.name to ArrayList(photos))
        return data
    }

    override fun getBottomMargin(): Int = 0

    private fun getErrorMessageByMinLimit() =
        if(minPhotos==3) getMinImagesMessage(minPhotos - photosArray.size)
        else localize("Provide at least %s images.", minPhotos)


    override fun getFieldErrorMessage(): String? {
        // A custom photo_minimum_error option takes priority over the built-in messages.
        var errorMessage = this.getStringOption("photo_minimum_error")
        if(errorMessage.isNullOrEmpty())
            errorMessage = getErrorMessageByMinLimit()
        return errorMessage
    }

    fun isFilled(): Boolean {
        // Counts photos only; with no minimum set (-1) this is always true.
        return (this.photosArray.size >= minPhotos)
    }

    private fun createRow(): LinearLayout {
        val linearLayout = LinearLayout(this.activity)
        val widthParams: LinearLayout.LayoutParams
        val width = field.getFieldDataValue("items_width").fromJsonOrSelf2<String>()
        // Without items_width the row falls back to a PARENT dimension and so takes the default
        // branch.
        val widthDimension = width?.let { Dimension.parse(it) } ?: Dimension(DimensionUnit.PARENT)

        when (widthDimension.type) {
            DimensionUnit.DP -> {
                // A DP width fixes the row width in pixels and sets the weight sum to the slot
                // limit.
                linearLayout.weightSum = photoLimit.toFloat()
                val widthPx = widthDimension.amount.dpFloatToPx().toInt()
                widthParams = LinearLayout.LayoutParams(widthPx, WRAP_CONTENT)
            }
            DimensionUnit.PERCENT -> {
                val per = widthDimension.amount / 100f
                // A percent width scales the weight sum by the inverse fraction, e.g. a limit of 3
                // at 50 gives 3 / 0.5 = 6.
                linearLayout.weightSum = photoLimit/per
                widthParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            }
            else -> {
                linearLayout.weightSum = 3.0f
                widthParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            }
        }
        widthParams.topMargin = 10.dpToPx()
        linearLayout.layoutParams = widthParams
        return linearLayout
    }

    private fun createChip(linearLayout: LinearLayout, tag: Int): PhotoPickerChip {
        // True for the first two chips of a row (childCount 0 or 1 before adding), and only when
        // the limit is at least 3.
        val isNotLastInRow = linearLayout.childCount != 2 && photoLimit >= 3
        val chip = PhotoPickerChip(this.activity, isNotLastInRow, this.palette, tag, minPhotos)
        chip.setOnClickListener(this.chipClickListener)
        // Elevation comes from the field layout in dp and is 0 when unset.
        chip.elevation = field.layout?.elevation?.dpFloatToPx()?:0.0f
        linearLayout.addView(chip)
        return chip
    }

    /**
     * Draws each chip from the photo at the same index. An in-memory bitmap is preferred, then a
     * non-empty url, then a local uri; chips past the last photo show the fallback.
     */
    private fun refreshViews() {
        var lastKnownWidth = 0
        this.chips.forEachIndexed { index, view ->
            if (index < photosArray.size) {
                val photo = photosArray[this.chips.indexOf(view)]
                // The width of the latest laid-out chip is reused as the thumbnail size for uri
                // photos; it stays 0 before layout.
                if (view.width != 0) lastKnownWidth = view.width
                val photoImageBitmap = photo.image
                if (photoImageBitmap != null) {
                    view.imageView.setImageBitmap(photoImageBitmap)
                } else if (photo.url!=null && photo.url?.length != 0) {
                    // The downloaded bitmap is cached on the photo, so the next refresh uses it
                    // directly.
                    view.loadImage(photo.url ?: "", false) { loadedBitmap ->
                        photo.image = loadedBitmap
                         }
                } else if (photo.uri!=null) {
                    PhotoPicker.setThumbnail(this.context, lastKnownWidth, view.imageView, photo.uri, photo.pathTo)
                }
            } else
                view.showImageFallback()
        }
        // Reveal rows up to the slot after the last photo, three slots per row
        var totalRemaining = photosArray.size + 1
        // With 4 photos the count starts at 5. Row 0 is shown and the count drops to 2. In row 1,
        // itemsToShow = 2 shows children 0 and 1, and case 2 hides child 2. The loop stops at row
        // 2.
        var row = 0
        while (totalRemaining > 0 && row < rows.size) {
            val linearLayout = rows[row]
            linearLayout.visibility = View.VISIBLE
            val itemsToShow = totalRemaining % 3
            if (linearLayout.childCount>=itemsToShow && totalRemaining < 4)
                for (i in 0 until itemsToShow)
                    linearLayout.getChildAt(i).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the hidden slots' space in the row, so the visible
            // chips keep their positions.
            if (row>0 && rows[row].childCount == 3) {
                when (totalRemaining) {
                    1 -> {
                        rows[row].getChildAt(2).visibility = View.INVISIBLE
                        rows[row].getChildAt(1).visibility = View.INVISIBLE
                    }
                    2 -> {
                        rows[row].getChildAt(2).visibility = View.INVISIBLE
                    }
                    3 -> {
                        rows[row].getChildAt(2).visibility = View.VISIBLE
                    }
                }
            }

            totalRemaining -= 3
            row++
        }

        // Reaching the minimum only clears the error here; it is never set here.
        if(this.photosArray.size >= minPhotos)
            this.setErrorStatus(false)
        // Rows the loop did not reach are hidden, including rows left over after photos were
        // removed.
        for (i in row until rows.size) {
            this.rows[i].visibility = View.GONE
        }
    }

    private fun beginTransition() {
        // Animates the layout changes that follow under the scene root; nothing is animated when
        // no root is found.
        getSceneRootForTransition()?.let { root ->
            TransitionManager.beginDelayedTransition(root)
        }
    }

    override fun refresh() {
        labelView?.applyTypography(FieldStyle.LABEL)
    }

    override fun setErrorMessage(message: String?) {
        this.errorView.text = message
    }

    override fun setErrorStatus(err: Boolean) {
        errorStatus = err
        beginTransition()
        labelView?.setTextColor(
            if (err) -3591910
            else -11118761
        )
        errorView.run {
            // The error view shows only when err is true and text is set, so setErrorMessage must
            // run before this call for the message to appear.
            visibility = if (err && text.isNullOrEmpty().not())
                View.VISIBLE else View.GONE
        }
        // Only empty slots get the chip error state, e.g. with 2 photos, chips 2 and up.
        chips.filterIndexed { index, _ -> index > photosArray.size-1 }.forEach {
            it.setErrorStatus(err)
        }
    }

    private fun createErrorView() = AppCompatTextView(this.context).apply {
        id = View.generateViewId()
        compoundDrawablePadding = 8.dpToPx()
        visibility = View.GONE
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            .apply {
                leftMargin = 4.dpToPx()
                topMargin = 8.dpToPx()
        }
        setTextColor(Color.BLACK)
        setCompoundDrawablesWithIntrinsicBounds(DrawableIds.errorIcon,0,0,0)
        // Tinted with the same constant the label uses in its error state.
        applyDrawableTint(-3591910)
    }

    private fun applyLayoutParams() {
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            .apply {
                field.padding?.let { padding -> applyPadding(padding) }
            }
        val horizontalPadding = context.resources.getDimensionPixelSize(DimenIds.horizontalPadding)
        val bottomPadding = resources.getDimensionPixelSize(DimenIds.bottomPadding)
        // Top padding comes from the field's topMargin, while side and bottom padding come from
        // dimension resources.
        setPadding(horizontalPadding, this.field.topMargin, horizontalPadding, bottomPadding)
        this.orientation = LinearLayout.VERTICAL
        // Clipping is off so children, such as elevated chips, can draw outside this view's
        // bounds.
        this.clipChildren = false
        this.clipToPadding = false
    }

    private class PhotoPalette(colorPalette: ColorSet, mainActivity: MainActivity) : ColorSetPalette(colorPalette, mainActivity) {
        override fun color(colorName: PaletteValues) : Int {
            // A color set on the field's color set wins when it is set. Otherwise PRIMARY and
            // BACKGROUND fall back to fixed values, and other names use the base palette.
            PaletteColors.findColor(this.appContext, colorName, this.palette)?.nullIfUnset?.let { return it }
            return when (colorName) {
                PaletteValues.PRIMARY -> -11118761
                PaletteValues.BACKGROUND -> -525831
                else -> super.color(colorName)
            }
        }
    }

    private fun readUploadLimit(): Int{
        var photoLimit = ""
        (this.field.getFieldDataValue("photo_upload_limit")
            .fromJsonOrSelf2<String>())?.let{ photoLimit=it }
            ?: Field.getFieldByName(this.field.screen.hiddenFields, "photo_upload_limit")?.text?.let { text ->
                if (this.field.`params`?.contains("TDFieldOptionAllowMoreImages") == true)
                    photoLimit = text
        }
        return if (photoLimit.toIntOrNull() != null) photoLimit.toInt() else 3
    }

    private fun getStringOption(option: String) : String?{
        // Field data is read first, with the screen's hidden field of the same name as a fallback.
        return (this.field.getFieldDataValue(option).fromJsonOrSelf2<String>())
            ?: Field.getFieldByName(this.field.screen.hiddenFields, option)?.text
    }

    private fun getMinImagesMessage(imagesToShow: Int): String? {
        // The argument is the number of images still missing when the minimum is 3.
        return when (imagesToShow) {
            1 -> localize("Third image is required")
            2 -> localize("Second and third images are required")
            else -> localize("Image upload is required")
        }
    }

    companion object {
        /**
         * Builds the view for the field and returns whatever FieldRenderer.addToGroup reports for
         * inserting it into root at index.
         */
        fun create(context: MainActivity, root: ViewGroup, field: Field, index: Int, controller: BaseScreen): Boolean {
            val fieldView = PhotoPickerView(context, controller, field)
            return FieldRenderer.addToGroup(context, root, index, fieldView, field)
        }

    }

}
