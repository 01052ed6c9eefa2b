package com.obdavex.redpacket.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Loads remote, local and resource images into views through Glide.
 */
class ImageLoader private constructor(private val requests: RequestManager) {

    fun load(url: String?, imageView: ImageView) {
        requests.load(url).into(imageView)
    }

    /**
     * The placeholder shows while loading and stays when the url is empty or fails.
     */
    fun load(url: String?, imageView: ImageView, @DrawableRes placeholder: Int) {
        requests.load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(imageView)
    }

    fun load(@DrawableRes resId: Int, imageView: ImageView) {
        requests.load(resId).into(imageView)
    }

    fun load(uri: Uri, imageView: ImageView) {
        requests.load(uri).into(imageView)
    }

    /**
     * Without a radius the image is cut to a circle, as avatars are shown.
     */
    @JvmOverloads
    fun loadRounded(url: String?, imageView: ImageView, radiusPx: Int = 0) {
        val options = if (radiusPx > 0) RequestOptions.bitmapTransform(RoundedCorners(radiusPx)) else RequestOptions.circleCropTransform()
        requests.load(url).apply(options).into(imageView)
    }

    /**
     * Blocks until the image is fetched, so it must run off the main thread.
     */
    fun loadBitmap(url: String): Bitmap {
        return requests.asBitmap().load(url).submit().get()
    }

    companion object {
        fun with(context: Context): ImageLoader {
            return ImageLoader(Glide.with(context))
        }
    }
}
