/*
 * Sends all four of Matisse's load calls down the same ImageLoader.load(uri, imageView) path,
 * making a loader from the given context each time. The resize sizes and the placeholder that
 * Matisse passes are not used, so no placeholder is set while an image loads.
 */
package com.obdavex.redpacket.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.zhihu.matisse.engine.ImageEngine

/**
 * Lets Matisse's gallery load its thumbnails and images through ImageLoader (Glide), which sizes
 * them to the view and plays GIFs.
 */
class MatisseImageEngine : ImageEngine {

    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        ImageLoader.with(context).load(uri, imageView)
    }

    override fun loadGifThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        ImageLoader.with(context).load(uri, imageView)
    }

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        ImageLoader.with(context).load(uri, imageView)
    }

    override fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        ImageLoader.with(context).load(uri, imageView)
    }

    /**
     * True lets Matisse offer GIFs, which reach the same load path as still images.
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }
}
