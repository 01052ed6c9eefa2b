package com.obdavex.redpacket.utils

import com.orhanobut.logger.f

/**
 * Every method but logJson and logDebugDefault takes a tag before the message.
 */
object LogUtils {
    fun logInfo(tag: String, msg: String) {
        f.a(tag).b(msg)
    }

    fun logDebug(tag: String, msg: String) {
        f.a(tag).a(msg)
    }

    fun logError(tag: String, msg: String) {
        f.a(tag).d(msg)
    }

    fun logWarn(tag: String, msg: String) {
        f.a(tag).c(msg)
    }

    fun logJson(msg: String) {
        f.b(msg)
    }

    fun logDebugDefault(msg: String) {
        f.a(msg)
    }
}
