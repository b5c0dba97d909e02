/*
 * Loads images as bitmaps through Glide, either from a plain external URL or from an API path
 * resolved by ApiClient and sent with device-info, request-token and authorization headers.
 * loadImage builds the request, may center-crop it, turns off disk caching by reflection, attaches
 * a listener, then loads into the given ImageView or submits a detached load. The listener posts
 * success and failure to the optional callback through the shared main-thread handler.
 */
package app.image

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import app.ui.SdkUtils
import app.ui.Logger2
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.gardafen.members.sdk.SdkCore
import com.gardafen.members.sdk.api.ApiClient
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

object ImageLoader {

  // Load callbacks are delivered on the main thread.
  private val mainHandler: Lazy<Handler> = lazy {
    Handler(Looper.getMainLooper())
  }

  /**
   * Precedence is the basic-auth header, then the access token as Bearer, then the JWT token in
   * standalone mode; with no config or no credential the header value is an empty string.
   */
  private fun buildAuthorization(): String {
    val config = SdkCore.apiConfig ?: return ""
    var result = ""
    if (SdkUtils.isStandaloneSdk()) {
      val token = config.jwtAuth?.token
      if (token != null) {
        result = "Bearer $token"
      }
    }
    // This overwrites earlier values when basic/access token exist.
    config.basicAuthHeader?.let { basicAuth ->
      result = basicAuth
    } ?: run {
      // Runs only when basicAuthHeader is null, because the let block above returns Unit, not
      // null, whenever it runs.
      config.accessToken?.let { result = "Bearer $it" }
    }
    return result
  }

  @JvmStatic
  fun loadImage(context: Context, url: String, imageView: ImageView?, callback: ImageLoadCallback?, isExternalUrl: Boolean) {
    // Java-friendly overload with no center crop and the default disk-cache flag.
    loadImage(context, url, imageView, callback, isExternalUrl, false)
  }

  @JvmStatic
  fun loadImage(
      context: Context,
      url: String,
      imageView: ImageView?,
      callback: ImageLoadCallback?,
      isExternalUrl: Boolean,
      useCenterCrop: Boolean,
      useDiskCacheStrategy: Boolean = false
  ) {
    // Using the application context means the request is not bound to an activity's lifecycle.
    val appContext = context.applicationContext
    val glideUrl =
        if (isExternalUrl) {
          GlideUrl(url)
        } else {
          GlideUrl(
              ApiClient.resolveUrl(url),
              LazyHeaders.Builder()
                  .addHeader(
                      "Mobile-APP-Request",
                      SdkUtils.buildDeviceInfoJson(appContext))
                  .addHeader(
                      "Gardafen-API-Request-Token",
                      ApiClient.requestToken)
                  .addHeader("Authorization", buildAuthorization())
                  .build())
        }
    val listener = object : RequestListener<Bitmap> {
      override fun onLoadFailed(
          e: GlideException?,
          model: Any?,
          target: Target<Bitmap>,
          isFirstResource: Boolean
      ): Boolean {
        Logger2.logError(this, "Image loading failed: ${if (e != null) e.message else ""}")
        callback?.let { loadCallback ->
          mainHandler.value.post { loadCallback.onFailed() }
        }
        // Returning false lets Glide go on with its own failure handling for the target.
        return false
      }

      override fun onResourceReady(
          resource: Bitmap,
          model: Any,
          target: Target<Bitmap>?,
          dataSource: DataSource,
          isFirstResource: Boolean
      ): Boolean {
        callback?.let { loadCallback ->
          mainHandler.value.post { loadCallback.onLoaded(resource) }
        }
        // Returning false lets Glide still hand the bitmap to the target, so an ImageView is
        // filled and the callback is called.
        return false
      }
    }

    var request = Glide.with(appContext)
        .asBitmap()
        .timeout(10000)
        .load(glideUrl)

    if (useCenterCrop) {
      request = request.apply(RequestOptions().centerCrop())
    }
    if (useDiskCacheStrategy) {
      request.override(Int.MIN_VALUE)
    }

    applyDiskCache(request)

    val loaded = request.listener(listener)

    // Without a view the load runs detached, and the bitmap reaches the caller only through the
    // callback.
    if (imageView != null) {
      loaded.into(imageView)
    } else {
      loaded.submit()
    }
  }

  // Sets the disk cache strategy by reflection; failures are ignored.
  private fun applyDiskCache(request: RequestBuilder<Bitmap>) {
    try {
      val method = request.javaClass.getMethod("diskCacheStrategy", DiskCacheStrategy::class.java)
      // NONE keeps both source data and decoded bitmaps out of Glide's disk cache.
      method.invoke(request, DiskCacheStrategy.NONE)
    } catch (e: Exception) {
    }
  }

  fun cancelLoad(context: Context, imageView: ImageView) {
    Glide.with(context).clear(imageView)
  }
}
