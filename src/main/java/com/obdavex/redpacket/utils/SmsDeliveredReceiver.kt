/*
 * Shows a confirmation toast whenever this receiver gets a broadcast; the intent and its result
 * are not inspected, and the toast uses the stored activity as its context.
 */
package com.obdavex.redpacket.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

class SmsDeliveredReceiver(activity: Activity) : BroadcastReceiver() {
    var activity: Activity

    init {
        this.activity = activity
    }

    override fun onReceive(context: Context, intent: Intent) {
        Toast.makeText(activity, "收信人已经成功接收", Toast.LENGTH_SHORT).show()
    }
}
