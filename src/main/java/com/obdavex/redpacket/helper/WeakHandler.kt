/*
 * Forwards each message to a callback held only weakly, so the handler does not keep that callback
 * alive, and messages are dropped once it is collected.
 */
package com.obdavex.redpacket.helper

import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

class WeakHandler(msgHandler: MessageCallback) : Handler() {
    // 使用弱引用，防止 Handler 内存泄漏问题
    private val msgHandlerRef = WeakReference(msgHandler)

    override fun handleMessage(msg: Message) {
        msgHandlerRef.get()?.onMessage(msg)
    }

    interface MessageCallback {
        fun onMessage(msg: Message)
    }
}
