/*
 * Shows an error message in a dialog that cannot be cancelled by the back key or an outside touch.
 * One button only dismisses it. The other dismisses it and then opens the deposit detail screen
 * for extraId through startFragmentActivity. The window width is set before any content is filled
 * in.
 */
package com.obdavex.redpacket.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.obdavex.redpacket.R
import com.obdavex.redpacket.ui.fragment.DepositDetailFragment
import com.obdavex.redpacket.utils.*

@SuppressLint("SetTextI18n")
class GlobalErrorDialog(
        context: Activity,
        private val errorMsg: String,
        private val extraId: Int
) : Dialog(context, R.style.MyWidget_CustomDialog) {

    init {
        setContentView(R.layout.dialog_gobal)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val widthPixels = computeDialogWidth(context)
        window!!.setLayout(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)

        // An empty BitmapDrawable draws nothing, so the window gets a blank background instead of
        // the style's default, and the layout supplies what is visible.
        window!!.setBackgroundDrawable(BitmapDrawable())

        val contentTv = findViewById<TextView>(R.id.global_content_tv)
        val giveUpTv = findViewById<TextView>(R.id.give_up_tv)
        giveUpTv.text = "知道了"
        val robWelfareTv = findViewById<TextView>(R.id.rob_welfare_tv)
        robWelfareTv.text = "查看"

        giveUpTv.setOnClickListener { this@GlobalErrorDialog.dismiss() }

        if (null != errorMsg) {
            contentTv.text = errorMsg

            robWelfareTv.setOnClickListener {

                // The dialog is dismissed before the detail screen is started, so it does not
                // remain over the new screen.
                this@GlobalErrorDialog.dismiss()

                if (null != context) {
                    val bundle = Bundle()
                    // extra_id carries the id given to the constructor, and extra_type is always 2
                    // on this path.
                    bundle.putInt("extra_id", extraId)
                    bundle.putInt("extra_type", 2)
                    context.startFragmentActivity(context.getString(com.obdavex.redpacket.R.string.deposit_detail), bundle, DepositDetailFragment::class.java)
                }
            }

        }

    }

    companion object {

        /**
         * Fraction of the display width used before the cap is applied.
         */
        private var widthRatio = 0.9f

        private fun computeDialogWidth(context: Context): Int {

            val dm = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(dm)

            // Adding 0.5 before truncating rounds to the nearest pixel. For example, a 1080 px
            // display gives 0.9 × 1080 + 0.5 = 972.5, which becomes 972. If dimen_dp_290 resolves
            // to 870 px, min then returns 870.
            val computeWidth = (widthRatio * dm.widthPixels + 0.5f).toInt()
            val maxValue = context.resources.getDimensionPixelSize(R.dimen.dimen_dp_290)

            return Math.min(computeWidth, maxValue)
        }

    }
}
