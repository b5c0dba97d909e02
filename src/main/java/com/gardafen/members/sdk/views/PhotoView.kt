/*
 * Shows a photo field as an image view whose size and margins come from the field and whose
 * picture is supplied later through setPhoto. The constructor shows the field's drawable if one
 * resolves and reads an optional image_size from the action data to fix the width and height. It
 * then applies margins, corners and the accessibility label. onMeasure keeps the measured width
 * and derives the height from the aspect ratio unless a fixed height is set. setPhoto waits for a
 * finished layout before loading, because the thumbnail load uses measuredWidth.
 */
package com.gardafen.members.sdk.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import com.gardafen.members.sdk.data.Field
import com.gardafen.members.sdk.data.Photo
import app.fields.applyLayoutCorners
import app.form2.FieldRenderer
import app.image.ImageLoader
import kotlin.math.roundToInt as toIntRounded
import res.DimenIds
import app.ui.FieldView
import app.ui.PhotoPicker
import app.ui.SdkUtils
import app.ui.Logger2
import units.dp
import units.dpx

/**
 * Photo field view. The width comes from the image size or the parent, and the height comes from
 * the image size or else follows the field's aspect ratio.
 */
class PhotoView: AppCompatImageView, FieldView {

    private var photo: Photo? = null
    private val field: Field

    constructor(context: Context, field: Field): super(context) {
        this.field = field
        field.view = this
        scaleType = ImageView.ScaleType.CENTER_CROP
        // A resource id of 0 means the name did not resolve, and the view stays empty until a
        // photo is set.
        SdkUtils.getDrawableResId(context, field.image).let { if(it != 0) setImageResource(it) }

        // With an image_size, the scale type becomes FIT_CENTER and both dimensions become fixed
        // pixel sizes. Without one, the view fills the parent width and wraps its height.
        val imageSize = parseImageSize(field)
        LinearLayout.LayoutParams(
            if (imageSize != null) {
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageSize.first.dpx.toIntRounded()
            } else ViewGroup.LayoutParams.MATCH_PARENT,
            if (imageSize != null) {
                imageSize.second.dpx.toIntRounded()
            } else ViewGroup.LayoutParams.WRAP_CONTENT
        ).run {
            // Footer fields drop the horizontal margin dimension but keep their own left and right
            // padding. The top margin always adds 10.dp before the field's top padding.
            resources.getDimensionPixelSize(DimenIds.horizontalMargin).run {
                setMargins(
                    (if (field.isFooter) 0 else this) + field.padding.left.dpx.toIntRounded(),
                    10.dp + field.padding.top.dpx.toIntRounded(),
                    (if (field.isFooter) 0 else this) + field.padding.right.dpx.toIntRounded(),
                    field.padding.bottom.dpx.toIntRounded()

                )
            }

            layoutParams = this
        }
        field.layout?.let { applyLayoutCorners(it) }

        field.accessibilityLabel?.takeIf { it.isNotEmpty() }?.let { contentDescription = it }
    }

    override fun reset() {}

    override fun getBottomMargin(): Int = resources.getDimensionPixelSize(DimenIds.bottomMargin)

    override fun getField(): Field = field

    override fun getFieldValue(): Any? = null

    override fun refresh() {}

    override fun setFieldValue(value: Any) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The height defaults to the width, so a field with no aspect ratio gets a square photo. A
        // width of 300 with an aspect ratio of 1.5 gives a height of 200.
        var parentWidth = measuredWidth
        var height = parentWidth
        field.layout?.aspectRatio?.let {
            height = (parentWidth / it.toFloat()).toIntRounded()
        }
        // A fixed height from image_size is kept as measured.
        if ((layoutParams?.height ?: 0) > 0) {
            height = measuredHeight
        }

        setMeasuredDimension(parentWidth, height)
    }

    /**
     * Sets the photo. It is loaded once the view has been laid out,
     * since loading the thumbnail uses the measured width.
     *
     * @param photo the photo to show
     */
    fun setPhoto(photo: Photo) {
        this.photo = photo

        // A view that is already laid out with no pending layout has a valid measuredWidth and
        // loads now. Otherwise loading waits for the next layout pass.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            refreshPhoto(this)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so later layout changes do not load the
                    // photo again.
                    v.removeOnLayoutChangeListener(this)
                    refreshPhoto(this@PhotoView)
                }
            })
        }
    }

    /**
     * Sources are tried in order: the in-memory bitmap, then a non-empty URL through the image
     * loader, then a thumbnail built from uri and pathTo at the measured width. An empty URL falls
     * through to the thumbnail.
     */
    private fun loadPhoto() {
        if (photo == null) {
            return
        }

        photo?.image?.let { image ->
            setImageBitmap(image)
            return
        }

        photo?.url?.let { url ->
            if (url.isNotEmpty()) {
                ImageLoader.loadImage(
                    context,
                    url,
                    this,
                    null,
                    false
                )
                return
            }
        }

        PhotoPicker.setThumbnail(
            context,
            measuredWidth,
            this,
            photo!!.uri,
            photo!!.pathTo
        )
    }

    /**
     * Strips braces and splits on commas, so {120,80} gives 120 by 80. A missing or blank value
     * gives null. A non-number or a single value throws, which is logged and also gives null, and
     * values past the second are ignored.
     */
    private fun parseImageSize(field: Field): Pair<Float, Float>? {

        val imageSizeRes = field.action?.data?.optString("image_size")?.takeIf { it.isNotBlank() }
        return try {
            val sizeList =
                imageSizeRes?.replace("[{}]".toRegex(), "")?.split(",")?.map { str -> str.toFloat() }
            sizeList?.let { Pair(it[0], it[1]) }
        } catch (e: Exception) {
            Logger2.logError(this, " error parsing image_size: $imageSizeRes | ${e.message}")
            null
        }

    }

    companion object {

        fun create(
            context: Context,
            root: ViewGroup,
            field: Field,
            defaultDirection: Int
        ): Boolean {
            val view = PhotoView(context, field)
            FieldRenderer.addViewAt(view, root, defaultDirection)
            FieldRenderer.applyFieldMargins(context, field)
            return true
        }

        private fun refreshPhoto(v: PhotoView) {
            v.loadPhoto()
        }

    }

}
