package app.image

import a6.j_2
import a6.q_2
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
import e6.h_2
import e6.k_2
import p6.g_2
import q6.i_2
import y5.a_2

object ImageLoader {

  // Load callbacks are delivered on the main thread.
  private val mainHandler: Lazy<Handler> = lazy {
    // Created on first use; callbacks posted here run on the main thread whichever thread Glide
    // calls the listener from.
    Handler(Looper.getMainLooper())
  }

  /**
   * Returns "" when no API config is set, so the Authorization header is then sent empty.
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
    config.credentials?.let { basicAuth ->
      result = basicAuth
    } ?: run {
      config.accessToken?.let { result = "Bearer $it" }
    }
    return result
  }

  @JvmStatic
  fun loadImage(context: Context, url: String, imageView: ImageView?, callback: ImageLoadCallback?, isExternalUrl: Boolean) {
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
    val appContext = context.applicationContext
    // External URLs are fetched bare; only resolved API URLs carry the device info, request token
    // and Authorization headers.
    val glideUrl =
        if (isExternalUrl) {
          h_2(url)
        } else {
          h_2(
              ApiClient.resolveUrl(url),
              k_2.a_2()
                  .b(
                      "Mobile-APP-Request",
                      SdkUtils.buildDeviceInfoJson(appContext))
                  .b(
                      "Gardafen-API-Request-Token",
                      ApiClient.requestToken)
                  .b("Authorization", buildAuthorization())
                  .c())
        }
    val listener = object : g_2<Bitmap> {
      override fun l(
          e: q_2?,
          model: Any?,
          target: i_2<Bitmap>,
          isFirstResource: Boolean
      ): Boolean {
        Logger2.logError(this, "Image loading failed: ${if (e != null) e.message else ""}")
        callback?.let { loadCallback ->
          mainHandler.value.post { loadCallback.onFailed() }
        }
        // Returning false lets Glide go on with its own failure handling after the callback is
        // posted.
        return false
      }

      override fun a(
          resource: Bitmap,
          model: Any,
          target: i_2<Bitmap>?,
          dataSource: a_2,
          isFirstResource: Boolean
      ): Boolean {
        callback?.let { loadCallback ->
          mainHandler.value.post { loadCallback.onLoaded(resource) }
        }
        // Returning false lets Glide still deliver the bitmap to the target, such as the image
        // view.
        return false
      }
    }

    var request = Glide.t(appContext)
        .d()
        .g0(10000)
        .load(glideUrl)

    if (useCenterCrop) {
      request = request.apply(p6.h_2().c())
    }
    if (useDiskCacheStrategy) {
      request.U(Int.MIN_VALUE)
    }

    // Runs after the optional Int.MIN_VALUE call, so the strategy set here is applied last.
    applyDiskCache(request)

    val loaded = request.listener(listener)

    // Without a view, the request is still started so the listener fires.
    if (imageView != null) {
      loaded.into(imageView)
    } else {
      loaded.D0()
    }
  }

  // Sets the disk cache strategy by reflection; failures are ignored.
  private fun applyDiskCache(request: RequestBuilder<Bitmap>) {
    try {
      // Any exception from lookup or invoke is swallowed and the request keeps its existing cache
      // setting.
      val method = request.javaClass.getMethod("diskCacheStrategy", j_2::class.java)
      method.invoke(request, j_2.b)
    } catch (e: Exception) {
    }
  }

  fun cancelLoad(context: Context, imageView: ImageView) {
    Glide.t(context).l(imageView)
  }
}
