/*
 * Receives JPush broadcast intents and logs each action together with a readable dump of its
 * extras. Before dispatching on the action, it wakes the screen and briefly lifts the keyguard. A
 * tapped notification opens MainActivity with the push extras attached. The companion object holds
 * the shared log tag and three helpers that onReceive calls in this order: format, wake, then open
 * on a tap. Any Exception thrown inside onReceive is caught and logged, so a malformed broadcast
 * only produces an error log line.
 */
package com.obdavex.redpacket.jpush

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ui.activity.MainActivity
import com.obdavex.redpacket.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Package: com.obdavex.redpacket.jpush
 * FileName: RedPacketReceiver
 */
class RedPacketReceiver : BroadcastReceiver() {

    /**
     * Every branch only logs, except the notification-opened branch, which starts MainActivity;
     * wakeUpAndUnlock runs first for all actions, including registration and connection changes.
     */
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // An intent with no extras throws NullPointerException here; the catch at the end
            // turns it into an error log, and nothing else runs for that broadcast.
            val extras = intent.extras!!
            LogUtils.logDebug(
                tag,
                "[RedPacketReceiver] onReceive - " + intent
                    .action + ", extras: " + formatBundle(extras)
            )

            // This sits before the action check, so even unhandled actions wake the screen.
            wakeUpAndUnlock()

            if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
                val regId = extras.getString("cn.jpush.android.REGISTRATION_ID")
                // A missing registration id throws at the !! and ends up in the error log instead
                // of this debug line.
                LogUtils.logDebug(tag, "[RedPacketReceiver] 接收Registration Id : ${regId!!}")
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                LogUtils.logDebug(
                    tag,
                    "[RedPacketReceiver] 接收到推送下来的自定义消息: " + extras.getString("cn.jpush.android.MESSAGE")!!
                )
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                LogUtils.logDebug(tag, "[RedPacketReceiver] 接收到推送下来的通知")

                // getInt returns 0 when the key is absent, so a missing id logs as 0.
                val notificationId = extras.getInt("cn.jpush.android.NOTIFICATION_ID")

                LogUtils.logDebug(tag, "[RedPacketReceiver] 接收到推送下来的通知的ID: $notificationId")
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
                LogUtils.logDebug(tag, "[RedPacketReceiver] 用户点击打开了通知")

                // The whole extras bundle is forwarded, so MainActivity sees every key the push
                // carried.
                openMainActivity(context, extras)
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
                LogUtils.logDebug(
                    tag,
                    "[RedPacketReceiver] 用户收到到RICH PUSH CALLBACK: ${extras.getString("cn.jpush.android.EXTRA")!!}"
                )

            } else if ("cn.jpush.android.intent.CONNECTION" == intent.action) {
                // This is read from the intent rather than from extras and defaults to false when
                // absent.
                val connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false)
                LogUtils.logInfo(tag, "[RedPacketReceiver]" + intent.action + " connected state change to "
                        + connected
                )
            } else {
                // A null action reaches this branch and throws at the !!, which is then logged by
                // the catch below.
                LogUtils.logDebug(
                    tag,
                    "[RedPacketReceiver] Unhandled intent - ${intent.action!!}"
                )
            }
        } catch (e: Exception) {
            // Catching here keeps one bad broadcast from propagating out of onReceive.
            LogUtils.logError(tag, "[RedPacketReceiver] onReceive failed: $e")
        }

    }

    companion object {

        /**
         * One tag shared by onReceive and all companion helpers.
         */
        private var tag = "red_packet"

        /**
         * Builds one "\nkey:K, value:V" line per bundle key, using typed getters for the
         * notification id (int) and connection flag (boolean). The EXTRA key is expanded into one
         * line per JSON field. For example, EXTRA {"a":"1","b":"2"} yields
         * "key:cn.jpush.android.EXTRA, value: [a - 1]" followed by "[b - 2]".
         */
        private fun formatBundle(bundle: Bundle): String {
            val msg = StringBuilder()
            for (key in bundle.keySet()) {
                if (key == "cn.jpush.android.NOTIFICATION_ID") {
                    msg.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                    msg.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (key == "cn.jpush.android.EXTRA") {
                    // An empty or missing EXTRA produces only a warning and adds no line for this
                    // key.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        LogUtils.logWarn(tag, "This message has no Extra data")
                        continue
                    }

                    try {
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        val keys = json.keys()

                        while (keys.hasNext()) {
                            val extraKey = keys.next()
                            msg.append("\nkey:" + key + ", value: [" +
                                    extraKey + " - " + json.optString(extraKey) + "]")
                        }
                    } catch (e: JSONException) {
                        // On malformed JSON, lines already appended for earlier fields remain, and
                        // the loop continues with the next bundle key.
                        LogUtils.logError(tag, "Get message extra JSON error!")
                    }

                } else {
                    // Any other key is stringified through concatenation, so a null value prints
                    // as "null".
                    msg.append("\nkey:" + key + ", value:" + bundle.get(key))
                }
            }
            return msg.toString()
        }

        /**
         * Uses the application context, so it can be called without the receiver's context.
         */
        @SuppressLint("InvalidWakeLockTag")
        fun wakeUpAndUnlock() {
            val context = RedPacketApplication.context

            val powerManager = context
                .getSystemService(Context.POWER_SERVICE) as PowerManager
            // The wake lock is only taken when the screen is off.
            val screenOn = powerManager.isScreenOn
            if (!screenOn) {
                //获取唤醒锁对象
                val wakeLock = powerManager.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP or
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright"
                )
                //点亮屏幕
                wakeLock.acquire(10000)
                //释放
                wakeLock.release()
            }
            // The keyguard is disabled and then re-enabled immediately, so it is enabled again by
            // the time this method returns. The lock is acquired with a 10000 ms cap but released
            // on the next line; the ACQUIRE_CAUSES_WAKEUP flag is what turns the screen on at
            // acquire time.
            val keyguardManager =
                context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            //得到键盘锁
            val keyguardLock = keyguardManager.newKeyguardLock("unLock")
            //禁用显示键盘锁定
            keyguardLock.disableKeyguard()
            //重新启用键盘锁
            keyguardLock.reenableKeyguard()
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is required because the caller's context here is a receiver's,
         * not an Activity's. CLEAR_TOP reuses an existing MainActivity in the task and finishes
         * the activities above it.
         */
        fun openMainActivity(context: Context, bundle: Bundle) {
            val mainIntent = Intent(context, MainActivity::class.java)
            mainIntent.putExtras(bundle)
            mainIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(mainIntent)
        }
    }
}
