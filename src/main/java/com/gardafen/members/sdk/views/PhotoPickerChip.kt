/*
 * Draws one photo slot of a picker row as a bordered, rounded frame holding an image view. It
 * starts with an add icon tinted in the palette's primary colour. Any bitmap set on the image
 * view, whether from loadImage or elsewhere, switches the slot to preview mode, and
 * showImageFallback returns it to the icon. setErrorStatus changes the border stroke, and an
 * accessibility delegate announces the slot by its index and the minimum photo count.
 */
package com.gardafen.members.sdk.views

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import app.fields.localize
import com.gardafen.members.sdk.data.palette.PaletteValues
import palette.PaletteColors
import units.dpToPx

/** The photo slot that form.accessibility.ImageUploadAccessibility announces. */
typealias ImageLoadingFrame = PhotoPickerChip

/** One square of the photo picker: an add-photo placeholder until a photo is set, then its preview. */
class PhotoPickerChip(
    context: android.content.Context, notLastInRow: Boolean, private val palette: PaletteColors, index: Int, minPhotos: Int
) : android.widget.FrameLayout(context) {
    /**
     * True while the image view shows a real bitmap rather than the add icon; read through
     * isPreview.
     */
    private var preview = false
    private val border = android.graphics.drawable.GradientDrawable().apply { cornerRadius = 4f.dpToPx() }
    val imageView: android.widget.ImageView = object : androidx.appcompat.widget.AppCompatImageView(context) {
        // Every bitmap assignment passes through here, so preview tracking and centre-crop scaling
        // hold wherever the image comes from; a null bitmap clears preview mode.
        override fun setImageBitmap(bm: android.graphics.Bitmap?) {
            preview = bm != null
            scaleType = ScaleType.CENTER_CROP
            super.setImageBitmap(bm)
        }
    }

    init {
        tag = index
        background = border
        clipToOutline = true
        // Zero width with equal weight shares the row evenly among chips; every chip except the
        // last in its row gets an 8 dp gap on its end side.
        layoutParams = LinearLayout.LayoutParams(0, 88.dpToPx(), 1f).apply { if (notLastInRow) marginEnd = 8.dpToPx() }
        addView(imageView, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Chips below the minimum count are the required ones.
        contentDescription = localize(if (index < minPhotos) "Add required photo" else "Add photo")
        // Draws the normal border and the add icon before any image arrives.
        setErrorStatus(false)
        showImageFallback()
        androidx.core.view.ViewCompat.setAccessibilityDelegate(this, form.accessibility.ImageUploadAccessibility(this, index, minPhotos))
    }

    fun isPreview() = preview

    fun showImageFallback() {
        preview = false
        // CENTER keeps the small icon at its own size, unlike the centre-crop used for photos.
        imageView.scaleType = android.widget.ImageView.ScaleType.CENTER
        imageView.setImageResource(android.R.drawable.ic_input_add)
        imageView.setColorFilter(palette.color(PaletteValues.PRIMARY))
    }

    fun loadImage(url: String, skipCache: Boolean, callback: (android.graphics.Bitmap) -> Unit) {
        // When skipCache is true, Glide bypasses its in-memory cache for this load.
        com.bumptech.glide.Glide.with(this).asBitmap().load(url).skipMemoryCache(skipCache)
            .into(object : com.bumptech.glide.request.target.CustomTarget<android.graphics.Bitmap>() {
                override fun onResourceReady(
                    resource: android.graphics.Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in android.graphics.Bitmap>?
                ) {
                    // The colour filter left by the fallback icon is removed first; otherwise the
                    // photo would be tinted with the primary colour.
                    imageView.clearColorFilter()
                    imageView.setImageBitmap(resource)
                    // The callback runs only after the preview is shown, and it does not run when
                    // a load fails, because no failure handler is overridden.
                    callback(resource)
                }

                override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}
            })
    }

    fun setErrorStatus(error: Boolean) {
        // The fill is always the palette background; only the colour of the 1 dp stroke differs
        // between the error and normal states.
        border.setColor(palette.color(PaletteValues.BACKGROUND))
        border.setStroke(1.dpToPx(), if (error) -3591910 else palette.color(PaletteValues.BORDER))
    }
}
