/*
 * Shows a sent-confirmation toast when the broadcast's result code is RESULT_OK. Any other result
 * code, such as an SMS send failure reported by the sender, shows nothing.
 */
package com.obdavex.redpacket.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

class SmsSentReceiver(activity: Activity) : BroadcastReceiver() {
    private val activity: Activity

    init {
        this.activity = activity
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (resultCode) {
            Activity.RESULT_OK ->
                //short message sent successfully
                Toast.makeText(activity, "短信发送成功", Toast.LENGTH_SHORT).show()
        }
    }
}
