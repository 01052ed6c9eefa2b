/*
 * Common base for AppCompat screens. Each instance registers with the application object in
 * onCreate and unregisters in onDestroy, where it is also handed to the application's reference
 * watcher. Two listeners handle system pushes, one for WebSocket text and one for a PubNub
 * subscription. Both check for a "SystemPush" marker, parse the payload with Gson, open the
 * overlay-permission settings if that permission is missing, and show a PushDialog on the UI
 * thread. The WebSocket listener is removed from the default handler in both onPause and
 * onDestroy.
 */
package com.obdavex.redpacket.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.bean.SystemPushBean
import com.obdavex.redpacket.bean.SystemPushChatBean
import com.obdavex.redpacket.utils.LogUtils
import com.obdavex.redpacket.view.PushDialog
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNOperationType
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.zhangke.websocket.WebSocketHandler

import org.json.JSONObject

import java.nio.ByteBuffer

abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var mActivity: Activity
    protected lateinit var mApplication: RedPacketApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTranslucentForImageView(this, null)

        mActivity = this
        // The cast only succeeds if the application object is a RedPacketApplication; any other
        // class throws ClassCastException here.
        mApplication = getApplication() as RedPacketApplication
        mApplication.addActivity(mActivity)
    }

    override fun onDestroy() {
        super.onDestroy()

        val refWatcher = RedPacketApplication.getRefWatcher(this)
        refWatcher?.watch(this)

        mApplication.removeActivity(this)

        // socketCallback reaches this activity through mActivity, so it is removed from the
        // default handler here as well as in onPause.
        WebSocketHandler.getDefault().removeListener(socketCallback)
    }

    override fun onPause() {
        super.onPause()
        WebSocketHandler.getDefault().removeListener(socketCallback)
    }

    protected fun showToast(msg: String) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val v = currentFocus
            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Returns false for a null view or a view that is not an EditText. Otherwise it returns true
     * when the raw touch point is not strictly inside the field's window rectangle. It is public,
     * so subclasses can call it.
     */
    fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.rawX > left && event.rawX < right
                    && event.rawY > top && event.rawY < bottom)
        }
        return false
    }

    fun hideKeyboard(windowToken: IBinder?) {
        if (windowToken != null) {
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private val socketCallback = object : com.zhangke.websocket.SimpleListener() {

        override fun onConnected() {
            LogUtils.logDebugDefault("onConnected")
        }

        override fun onConnectFailed(throwable: Throwable?) {
            if (throwable != null) {
                LogUtils.logDebugDefault("onConnectFailed:" + throwable.toString())
            } else {
                LogUtils.logDebugDefault("onConnectFailed:null")
            }
        }

        override fun onDisconnect() {
            LogUtils.logDebugDefault("onDisconnect")
        }


        override fun onSendDataError(errorResponse: com.zhangke.websocket.response.ErrorResponse) {
            LogUtils.logDebugDefault("onSendDataError:" + errorResponse.toString())
            errorResponse.release()
        }

        // Settings.canDrawOverlays exists only from API 23, which is why the annotation is needed.
        @RequiresApi(Build.VERSION_CODES.M)
        override fun <T> onMessage(text: String, o: T) {
            LogUtils.logDebugDefault("onMessage(String, T):$text")
            if (TextUtils.isEmpty(text)) {
                return
            }

            // Malformed text makes JSONObject throw JSONException out of this callback. A missing
            // key gives an empty string through optString, so the message fails the check below
            // and is dropped.
            val jsonObject = JSONObject(text)
            val act = jsonObject.optString("act")
            val room = jsonObject.optString("room")

            // Only messages with act "push" and room "SystemPush" are handled. For example,
            // {"act":"push","room":"Other"} is logged and then dropped.
            if (act == "push" && room == "SystemPush") {
                val bean = Gson().fromJson<SystemPushChatBean>(text, SystemPushChatBean::class.java)
                val systemPushBean = bean.data

                // The settings screen is only opened here. The dialog below is posted whether or
                // not the permission is granted.
                if (!Settings.canDrawOverlays(mActivity)) {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mActivity.packageName))
                    mActivity.startActivity(intent)
                }

                if (systemPushBean != null) {
                    // The dialog is created and shown through runOnUiThread because this callback
                    // may run off the main thread.
                    runOnUiThread(PushDialogTask(systemPushBean))
                }
            }
        }

        override fun <T> onMessage(byteBuffer: ByteBuffer, o: T) {
            LogUtils.logDebugDefault("onMessage(ByteBuffer, T):$byteBuffer")
        }

        // This is an inner class, so run can use mActivity from the enclosing activity.
        inner class PushDialogTask(private val bean: SystemPushBean) : Runnable {
            override fun run() {
                PushDialog(mActivity, bean).show()
            }

        }
    }

    private val pubNubCallback = PubNubCallback()

    /**
     * 处理接收到订阅消息的监听器
     */
    private inner class PubNubCallback : SubscribeCallback() {


        /**
         * 通信状态回调
         */
        override fun status(pubnub: PubNub, status: PNStatus) {

            // Only subscribe operations are inspected; the channel check result is not used
            // further.
            if (status.operation === PNOperationType.PNSubscribeOperation) {
                val affected_channels = status.affectedChannels.contains("SystemPush")
            }

        }

        /**
         * 消息回调
         */
        @RequiresApi(Build.VERSION_CODES.M)
        override fun message(pubnub: PubNub, message: PNMessageResult) {
            val channel = message.channel
            // Messages on other channels are ignored. The payload is parsed straight into
            // SystemPushBean, with none of the act and room envelope the WebSocket path unwraps.
            if (message.channel == "SystemPush") {
                val content = message.message
                println("Received message content: " + content)

                val gson = Gson()
                val bean = gson.fromJson<SystemPushBean>(content, SystemPushBean::class.java)

                if (!Settings.canDrawOverlays(mActivity)) {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mActivity.packageName))
                    mActivity.startActivity(intent)
                }

                if (bean != null) {
                    // As in the WebSocket path, the dialog is shown through runOnUiThread, and a
                    // null parse result shows nothing.
                    runOnUiThread(PubNubPushDialogTask(bean))
                }

            }
        }

        /**
         * 当前通道的状态回调
         */
        override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {

        }

        inner class PubNubPushDialogTask(private val bean: SystemPushBean) : Runnable {
            override fun run() {
                PushDialog(mActivity, bean).show()
            }

        }
    }

}
