/*
 * Shows a full-screen progress dialog with a transparent background for one activity, with an
 * optional message and cancel listener. At most one dialog is tracked in the dialog field, and
 * show dismisses the current one before building a new one. All dialog work is posted with
 * runOnUiThread, and a null activity turns both show and dismissDialog into no-ops.
 */
package com.obdavex.redpacket.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.obdavex.redpacket.R

class LoadingDialog(private val activity: Activity?) {
    private var dialog: AlertDialog? = null

    fun dismissDialog() {
        if (activity == null) {
            return
        }
        // The state is checked again inside the runnable, because the dialog may already be gone
        // or replaced by the time it runs.
        if (dialog != null && dialog!!.isShowing) {
            activity.runOnUiThread {
                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.dismiss()
                    dialog = null
                }
            }
        }
    }


    fun showProgressDialog(cancelListener: DialogInterface.OnCancelListener) {
        // Shows no message text, and the user can cancel the dialog with back.
        show("", true, cancelListener)
    }

    @JvmOverloads
    fun show(msg: String = "", cancelable: Boolean = true, listener: DialogInterface.OnCancelListener? = null) {
        dismissDialog()
        if (activity == null) {
            return
        }
        activity.runOnUiThread {
            dialog = AlertDialog.Builder(activity).create()
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            // The layout is set after show(), because AlertDialog installs its own content when it
            // is first shown, and that would replace a layout set earlier.
            dialog!!.show()
            dialog!!.window!!.setContentView(R.layout.loading_progress)
            dialog!!.setCancelable(cancelable)
            if (listener != null) {
                dialog!!.setOnCancelListener(listener)
            }
            dialog!!.setCanceledOnTouchOutside(false)
            val textView = dialog!!.window!!.decorView.findViewById<View>(R.id.loadingdialoginfo) as TextView
            // An empty message hides the text view, so only the progress layout is shown.
            if (!TextUtils.isEmpty(msg)) {
                textView.text = msg
            } else {
                textView.visibility = View.GONE
            }
        }
    }
}
