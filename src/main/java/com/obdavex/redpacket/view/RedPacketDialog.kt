/*
 * Shows a red packet dialog whose layout depends on the response. When isTimeOut is 1, the open
 * controls are hidden and a "more" button appears with the game-over text. Otherwise, when
 * isRobComplete is 2, the hint, ring and open button are shown, and the title is displayed after a
 * ￥ sign. The avatar and nickname are filled in for every response. Tapping open plays a spin
 * animation, and only when it ends does the dialog close and pass the response to onOpenClick. The
 * more button closes the dialog and calls onDetailClick, and close only dismisses it. Back and
 * outside touches cannot cancel the dialog, so users leave it through these buttons.
 */
package com.obdavex.redpacket.view

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.listener.OnRedPacketClickListener
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketResponse
import com.obdavex.redpacket.utils.ClickUtils

/**
 * @description 打开红包的对话框
 *
 */
@SuppressLint("SetTextI18n")
class RedPacketDialog(
        context: Context,
        redPacketResponse: RedPacketResponse,
        onRedPacketClickListener: OnRedPacketClickListener<RedPacketResponse>
) : Dialog(context, R.style.MyWidget_CustomDialog) {

    init {

        setContentView(R.layout.dialog_red_packet)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val widthPixels = computeDialogWidth(context)
        window!!.setLayout(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)

        window!!.setBackgroundDrawable(BitmapDrawable())

        val closeIv = findViewById<ImageView>(R.id.close_iv)
        val redPacketAvatarIv = findViewById<ImageView>(R.id.red_packet_avatar_iv)
        val nicknameTv = findViewById<TextView>(R.id.nickname_tv)
        val hintTv = findViewById<TextView>(R.id.hint_tv)
        val moneyTv = findViewById<TextView>(R.id.money_tv)
        val openTv = findViewById<TextView>(R.id.open_tv)
        val ringTv = findViewById<ImageView>(R.id.ring_tv)
        val moreTv = findViewById<TextView>(R.id.more_tv)

        val redPacketInfo = redPacketResponse.redPacketInfo

        // If isTimeOut is not 1 and isRobComplete is not 2, neither branch runs. The views then
        // keep the visibility and text set in dialog_red_packet.
        if (redPacketResponse.isTimeOut==1) {
            hintTv.visibility = View.INVISIBLE
            ringTv.visibility = View.GONE
            openTv.visibility = View.GONE
            moreTv.visibility = View.VISIBLE
            moneyTv.text = context.getString(R.string.game_over)
        }else if(redPacketResponse.isRobComplete==2) {
            hintTv.visibility = View.VISIBLE
            ringTv.visibility = View.VISIBLE
            openTv.visibility = View.VISIBLE
            moreTv.visibility = View.GONE
            moneyTv.text = "￥" + redPacketInfo.title
        }

        ImageLoader.with(RedPacketApplication.context)
                .load(redPacketInfo.avatar, redPacketAvatarIv)
        nicknameTv.text = redPacketInfo.nickname

        closeIv.setOnClickListener { this@RedPacketDialog.dismiss() }

        openTv.setOnClickListener {

            // When ClickUtils.isRepeatClick reports true, the tap is dropped. This keeps a quick
            // second tap from starting the animation again before the first run has finished.
            if (ClickUtils.isRepeatClick) {
                return@setOnClickListener
            }

            // The view turns around its vertical axis to a rotationY of 360 over 500 ms, slowing
            // down as it nears the end.
            openTv.animate().rotationY(360f).setDuration(500).setInterpolator(DecelerateInterpolator())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {

                        }

                        // The dialog closes first and the listener is called afterwards, so
                        // onOpenClick runs once the dialog has been dismissed.
                        override fun onAnimationEnd(animator: Animator) {
                            dismiss()
                            onRedPacketClickListener?.onOpenClick(redPacketResponse)
                        }

                        // A cancelled animation does not reach onAnimationEnd, so the dialog stays
                        // open and onOpenClick is not called.
                        override fun onAnimationCancel(animator: Animator) {

                        }

                        override fun onAnimationRepeat(animator: Animator) {

                        }
                    }).start()

        }


        moreTv.setOnClickListener {
            dismiss()
            onRedPacketClickListener?.onDetailClick(redPacketResponse)
        }
    }

    companion object {

        private fun computeDialogWidth(context: Context): Int {

            val dm = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(dm)

            // This uses the same rounding as GlobalErrorDialog. For example, a 720 px display
            // gives 0.9 × 720 + 0.5 = 648.5, which becomes 648 before the dimen_dp_290 cap is
            // applied.
            val computeWidth = (0.9f * dm.widthPixels + 0.5f).toInt()
            val maxValue = context.resources.getDimensionPixelSize(R.dimen.dimen_dp_290)

            return Math.min(computeWidth, maxValue)
        }

    }

}
