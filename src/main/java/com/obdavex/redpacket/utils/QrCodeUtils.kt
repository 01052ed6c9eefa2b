package com.obdavex.redpacket.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtils {

    /**
     * Encodes content as a QR code of width x height pixels. Dark modules are colorBlack, or the
     * matching pixel of blackBitmap when one is given; a logo, if any, is drawn in the middle at
     * logoPercent of the width. Returns null when the content is empty or cannot be encoded.
     */
    fun createQrCodeBitmap(content: String?, width: Int, height: Int, characterSet: String, errorCorrection: String,
                           margin: String, colorBlack: Int, colorWhite: Int, logo: Bitmap?, logoPercent: Float,
                           blackBitmap: Bitmap?): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) {
            return null
        }
        val hints = HashMap<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = characterSet
        hints[EncodeHintType.ERROR_CORRECTION] = errorCorrection
        hints[EncodeHintType.MARGIN] = margin
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: WriterException) {
            return null
        }
        val black = blackBitmap?.let { Bitmap.createScaledBitmap(it, width, height, false) }
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (!matrix.get(x, y)) colorWhite else black?.getPixel(x, y) ?: colorBlack
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        if (logo != null) {
            val logoWidth = (width * logoPercent).toInt()
            val logoHeight = logoWidth * logo.height / logo.width
            val left = (width - logoWidth) / 2
            val top = (height - logoHeight) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + logoWidth, top + logoHeight), null)
        }
        return bitmap
    }
}
