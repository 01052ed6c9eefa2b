/*
 * Reserves room around each item in getItemOffsets and paints into that room in onDraw, so both
 * must agree on size and orientation. The private constructor fixes only the orientation; the
 * public ones choose drawable or solid colour and set size. draw is the one painting path: it uses
 * the drawable when one was loaded and the paint otherwise.
 */
package com.obdavex.redpacket.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws a divider under each row; with orientation 2 (grids) also to the right of each cell.
 * The divider is either a drawable, as tall as its intrinsic height, or a line of a size and colour.
 */
class RecyclerViewDividerDecoration private constructor(private val orientation: Int) : RecyclerView.ItemDecoration() {

    /**
     * Null in colour mode, which sends draw to canvas.drawRect with paint.
     */
    private var divider: Drawable? = null
    private var size = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context, orientation: Int, @DrawableRes drawableId: Int) : this(orientation) {
        divider = ContextCompat.getDrawable(context, drawableId)
        // A drawable without an intrinsic height, such as a colour drawable reporting -1, would
        // reserve nothing, so at least 1 px is kept.
        size = Math.max(divider!!.intrinsicHeight, 1)
    }

    constructor(context: Context, orientation: Int, dividerSize: Int, @ColorInt dividerColor: Int) : this(orientation) {
        size = dividerSize
        paint.color = dividerColor
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // For example, size 2 in a grid gives the inset (0, 0, 2, 2); in a list only the bottom 2
        // px.
        outRect.set(0, 0, if (orientation == GRID) size else 0, size)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // In grids the bottom strip runs size past the right edge, so it also fills the corner
            // under the vertical strip.
            draw(canvas, child.left, child.bottom, child.right + if (orientation == GRID) size else 0, child.bottom + size)
            if (orientation == GRID) {
                draw(canvas, child.right, child.top, child.right + size, child.bottom)
            }
        }
    }

    private fun draw(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int) {
        val drawable = divider
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom)
            drawable.draw(canvas)
        } else {
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        }
    }

    companion object {
        private const val GRID = 2
    }
}
