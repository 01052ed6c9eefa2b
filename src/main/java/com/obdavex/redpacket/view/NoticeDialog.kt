/*
 * Shows a dialog that pages through platform notices one at a time, with back and next controls
 * hidden at the ends of the list. Its width comes from the companion helpers. A local index,
 * captured by both click handlers, is the only paging state. The dialog cannot be cancelled by an
 * outside tap or by back, so it closes only from its close icon.
 */
package com.obdavex.redpacket.view

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse

class NoticeDialog(context: Context, contentList: List<PlatformNoticeResponse>) : Dialog(context, R.style.MyWidget_CustomDialog) {
    companion object {
        private fun calculateDialogWidth(context: Context): Int {
            return measureDialogWidth(context)
        }

        private fun measureDialogWidth(context: Context): Int {
            val dm = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(dm)
            // Takes 90% of the screen width and rounds to the nearest pixel, e.g. 1080 px gives
            // 972.5, which truncates to 972. The result is then capped by the dimen_dp_290
            // resource.
            val dialogWidth = (dm.widthPixels * 0.9f + 0.5f).toInt()
            val maxWidth = context.resources.getDimensionPixelSize(com.obdavex.redpacket.R.dimen.dimen_dp_290)
            return Math.min(dialogWidth, maxWidth)
        }
    }

    init {
        setContentView(com.obdavex.redpacket.R.layout.dialog_notice)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val dialogWidth = calculateDialogWidth(context)
        window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawable(BitmapDrawable())
        val closeIv = findViewById<ImageView>(com.obdavex.redpacket.R.id.close_iv)
        val contentTv = findViewById<TextView>(com.obdavex.redpacket.R.id.content_tv)
        val backTv = findViewById<TextView>(com.obdavex.redpacket.R.id.back_tv)
        val nextTv = findViewById<TextView>(com.obdavex.redpacket.R.id.next_tv)
        val bottomLl = findViewById<LinearLayout>(com.obdavex.redpacket.R.id.bottom_ll)
        val scrollView = findViewById<MaxHeightScrollView>(com.obdavex.redpacket.R.id.scroll_view)
        // The list must be non-empty, since entry 0 is shown at once.
        var index = 0
        contentTv.text = contentList[index].content
        // The paging bar appears only when there is more than one notice.
        if (contentList.size <= 1) {
            bottomLl.visibility = View.GONE
        } else {
            bottomLl.visibility = View.VISIBLE
        }
        // The dialog opens on the first page, so there is nothing to go back to yet.
        backTv.visibility = View.GONE
        closeIv.setOnClickListener {
            dismiss()
        }
        backTv.setOnClickListener {
            // Steps back one page and clamps at 0, hiding back on the first page; e.g. going from
            // index 1 to 0 makes back disappear.
            index--
            if (index <= 0) {
                index = 0
                backTv.visibility = View.GONE
            } else {
                backTv.visibility = View.VISIBLE
            }
            // Each page starts scrolled to the top of its text.
            scrollView.scrollTo(0, 0)
            if (index >= 0 && contentList.size >= index) {
                // Any page before the last restores next, which was hidden when the last page was
                // reached.
                if (index != contentList.size - 1) {
                    nextTv.visibility = View.VISIBLE
                }
                contentTv.text = contentList[index].content
            }
        }
        nextTv.setOnClickListener {
            // Steps forward and clamps at the last index, hiding next there. E.g. with 3 notices,
            // going from 1 to 2 hides next, while back stays visible because index is at least 1.
            index += 1
            if (index >= 1) {
                backTv.visibility = View.VISIBLE
            }
            if (index >= contentList.size - 1) {
                index = contentList.size - 1
                nextTv.visibility = View.GONE
            } else {
                nextTv.visibility = View.VISIBLE
            }
            scrollView.scrollTo(0, 0)
            if (index >= 0 && contentList.size >= index) {
                contentTv.text = contentList[index].content
            }
        }
    }
}
