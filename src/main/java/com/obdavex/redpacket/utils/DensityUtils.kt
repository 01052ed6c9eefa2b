/*
 * Converts sizes to pixels using the display metrics: dp through the logical density, and
 * scaleToPx through the physical horizontal dpi. The same metrics also give the screen width.
 */
package com.obdavex.redpacket.utils

import android.content.Context

private var scale = 0.95f
fun dpToPx(context: Context, dpValue: Float): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.625 gives 13.125
    // + 0.5, which becomes 13.
    return (dpValue * getDensity(context) + 0.5f).toInt()
}

fun Context.getScreenWidth(): Int{
    val metrics = resources.displayMetrics
    return metrics.widthPixels
}

fun getDensity(context: Context): Float {
    val metrics = context.resources.displayMetrics
    return metrics.density
}

//按 xdpi / 160 的比例换算像素
fun scaleToPx(context: Context, size: Int): Int {
    return Math.round(size * getXdpi(context))
}

fun getXdpi(context: Context): Float {
    val metrics = context.resources.displayMetrics
    return metrics.xdpi / 160f
}
