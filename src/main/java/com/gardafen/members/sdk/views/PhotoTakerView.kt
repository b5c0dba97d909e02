/*
 * Lays out photo cells side by side, one per field option with at least one, and routes picks from
 * a shared PhotoPicker back to whichever cell was last made active. A returned photo is decoded
 * into a bitmap for that cell's preview and stored in photos, keyed by the cell. The map therefore
 * holds at most one photo per cell, and a later pick replaces the earlier one.
 */
package com.gardafen.members.sdk.views

import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.AttachmentDialogs
import app.ui.Logger2
import app.ui.PhotoPicker
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Photo
import units.dp

/**
 * A row of photo cells (one per option, or one): touching a cell makes it the active one and opens
 * the photo picker; the picked photo becomes that cell's preview.
 */
class PhotoTakerView(private val activity: MainActivity, val field: Field) : LinearLayout(activity) {
    private val items = ArrayList<PhotoTakerItemView>()
    /**
     * onPhotoPicked sends each result to this cell, so it must point at the cell that opened the
     * picker.
     */
    var activeItem: PhotoTakerItemView? = null
        private set
    val photos = HashMap<PhotoTakerItemView, Photo>()
    private val picker = PhotoPicker(activity) { onPhotoPicked(it) }

    init {
        orientation = HORIZONTAL
        // Keeps one cell for a field without options: 0 options give 1 cell, and 3 options give 3.
        repeat(field.options.size.coerceAtLeast(1)) { i ->
            val item = PhotoTakerItemView(activity, field, this)
            item.touchEnabled = true
            items.add(item)
            addView(item, LayoutParams(0, 160.dp, 1f).apply { if (i > 0) marginStart = 8.dp })
        }
    }

    /** Called by a cell when it is built and on each touch; a touch on a built cell opens the picker. */
    fun setActivePhotoTakerItem(item: PhotoTakerItemView) {
        activeItem = item
        // A cell that is still being built is not yet in items, so it only becomes active; the
        // picker opens only for cells that have already been added.
        if (item in items) picker.showRadio(false, false)
    }

    private fun onPhotoPicked(photo: Photo) {
        // With no active cell, the picked photo is dropped.
        val item = activeItem ?: return
        try {
            AttachmentDialogs.openPhotoStream(activity, photo).use { stream ->
                BitmapFactory.decodeStream(stream)?.let { item.setPreviewImage(it) }
            }
            // Reached only when opening the stream did not throw; on failure the error is logged
            // and the cell keeps its previous photo.
            photos[item] = photo
        } catch (e: Exception) {
            Logger2.logError(this, "photo preview failed: " + e.message)
        }
    }

    companion object {
        @JvmField var photoTakerType = "photoTaker"
        fun addTo(activity: MainActivity, root: ViewGroup, field: Field, index: Int): Boolean =
            attachFieldView(activity, root, index, PhotoTakerView(activity, field), field)
    }
}
