/*
 * Thin wrappers over the Logger library that set a tag before logging at info, debug, error or
 * warn level; logJson pretty-prints JSON, and logDebugDefault uses Logger's default tag.
 */
package com.obdavex.redpacket.utils

import com.orhanobut.logger.Logger

object LogUtils {
    fun logInfo(tag: String, msg: String) {
        Logger.t(tag).i(msg)
    }

    fun logDebug(tag: String, msg: String) {
        Logger.t(tag).d(msg)
    }

    fun logError(tag: String, msg: String) {
        Logger.t(tag).e(msg)
    }

    fun logWarn(tag: String, msg: String) {
        Logger.t(tag).w(msg)
    }

    fun logJson(msg: String) {
        Logger.json(msg)
    }

    fun logDebugDefault(msg: String) {
        Logger.d(msg)
    }
}
