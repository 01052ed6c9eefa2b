/*
 * Shows a system push message in a fixed-width dialog that cannot be cancelled. Its accept action
 * opens either a group chat room or a web page, depending on the push type. When overlay
 * permission is granted, the window type is raised so the dialog can appear above other apps. The
 * companion computes the width from the screen width and a cap, and the click handler reads
 * systemPushBean to decide where to send the user.
 */
package com.obdavex.redpacket.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.bean.SystemPushBean
import com.obdavex.redpacket.ui.fragment.GroupChatFragment
import com.obdavex.redpacket.ui.fragment.WebViewFragment
import com.obdavex.redpacket.utils.*
import kotlin.math.min

class PushDialog(context: Activity, private val systemPushBean: SystemPushBean) : Dialog(context, R.style.MyWidget_CustomDialog) {
    companion object {
        /**
         * Sets the fraction of the screen width the dialog uses. It lives in the companion, so
         * every instance shares it.
         */
        private var scale = 0.9f

        private fun calculateDialogWidth(context: Context): Int {
            return measureDialogWidth(context)
        }

        private fun measureDialogWidth(context: Context): Int {
            val dm = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(dm)
            // E.g. a 720 px wide screen gives 648 + 0.5, which truncates to 648; this is then
            // capped by dimen_dp_290.
            val dialogWidth = (dm.widthPixels * scale + 0.5f).toInt()
            val maxWidth = context.resources.getDimensionPixelSize(com.obdavex.redpacket.R.dimen.dimen_dp_290)
            return min(dialogWidth, maxWidth)
        }
    }

    init {
        setContentView(com.obdavex.redpacket.R.layout.dialog_gobal)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val dialogWidth = calculateDialogWidth(context)
        window!!.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setBackgroundDrawable(BitmapDrawable())
        // The permission check needs API 23. From API 26 TYPE_APPLICATION_OVERLAY takes the place
        // of TYPE_SYSTEM_ALERT, so the type is chosen by version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
            }
        }
        val globalContentTv = findViewById<TextView>(com.obdavex.redpacket.R.id.global_content_tv)
        val giveUpTv = findViewById<TextView>(com.obdavex.redpacket.R.id.give_up_tv)
        val robWelfareTv = findViewById<TextView>(com.obdavex.redpacket.R.id.rob_welfare_tv)
        // Declining only closes the dialog.
        giveUpTv.setOnClickListener {  dismiss() }
        if (systemPushBean != null) {
            globalContentTv.text = systemPushBean?.content
            robWelfareTv.setOnClickListener {
                // Dismisses before navigating, so the dialog is gone whether or not a target
                // screen opens.
                dismiss()
                if (context == null) {
                    return@setOnClickListener
                }
                // type 1 opens a group chat room, type 2 opens a web page
                if (systemPushBean?.type == 1) {
                    // The room code and room id go into the bundle handed to startFragmentActivity
                    // with GroupChatFragment. For type 1, roomId must be non-null, or the !!
                    // throws.
                    val bundle = Bundle()
                    bundle.putString("extra_code", systemPushBean?.code)
                    bundle.putInt("extra_id", systemPushBean?.roomId!!)
                    context.startFragmentActivity("\u798f\u5229\u623f", bundle, GroupChatFragment::class.java)
                } else if (systemPushBean?.type == 2) {
                    // A type 2 push without a URL does nothing beyond dismissing.
                    if (TextUtils.isEmpty(systemPushBean?.htmlUrl)) {
                        return@setOnClickListener
                    }
                    val bundle = Bundle()
                    // The page URL goes to WebViewFragment under the extra_path key.
                    bundle.putString("extra_path", systemPushBean?.htmlUrl)
                    context.startFragmentActivity("", bundle, WebViewFragment::class.java)
                }
            }
        }
    }
}
