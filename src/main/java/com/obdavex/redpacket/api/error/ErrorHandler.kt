/*
 * Maps any request failure to a short user-facing message and an ErrorCode value. The checks run
 * in order and the first match wins, so timeouts, refused connections, parse errors, ApiException,
 * unknown hosts, bad arguments and SSL handshake failures each get their own text. Anything else
 * falls through to the unknown case. The result is kept in the shared companion fields errorCode
 * and errorMessage, so a caller should read errorCode right after its own handleError call, before
 * another failure overwrites it.
 */
package com.obdavex.redpacket.api.error

import com.google.gson.JsonParseException
import com.orhanobut.logger.Logger
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import javax.net.ssl.SSLHandshakeException

/**
 * 错误处理
 */
class ErrorHandler {

    companion object ErrorHandlerCompanion {
        var errorCode: Int = ErrorCode.UNKNOWN_ERROR
        var errorMessage: String = "请求失败，请稍后重试"

        fun handleError(e: Throwable): String {
            e.printStackTrace()

            if (e is SocketTimeoutException) {
                Logger.t("TAG").e("网络连接异常: " + e.message)
                errorMessage = "网络连接异常"
                errorCode = ErrorCode.NETWORK_ERROR
            } else if (e is ConnectException) {
                Logger.t("TAG").e("网络连接异常: " + e.message)
                errorMessage = "网络连接异常"
                errorCode = ErrorCode.NETWORK_ERROR
            } else if (e is JsonParseException || e is JSONException || e is ParseException) {
                Logger.t("TAG").e("数据解析异常: " + e.message)
                errorMessage = "数据解析异常"
                errorCode = ErrorCode.DATA_ERROR
            } else if (e is ApiException) {
                // The server's own message is shown as is, and a null message becomes the text
                // "null".
                errorMessage = e.message.toString()
                errorCode = ErrorCode.DATA_ERROR
            } else if (e is UnknownHostException) {
                Logger.t("TAG").e("域名解析失败: " + e.message)
                errorMessage = "域名解析失败"
                errorCode = ErrorCode.NETWORK_ERROR
            } else if (e is IllegalArgumentException) {
                errorMessage = "参数错误"
                errorCode = ErrorCode.DATA_ERROR
            } else if (e is SSLHandshakeException) {
                errorMessage = "请检查网络，重新打开app"
                errorCode = ErrorCode.SSL_ERROR
            } else {
                // Only the log call is guarded, and if it throws, a fixed line is logged in its
                // place.
                try {
                    Logger.t("TAG").e("错误: " + e.message)
                } catch (e1: Exception) {
                    Logger.t("TAG").e("未知错误Debug调试 ")
                }

                errorMessage = "未知错误，可能抛锚了吧~"
                errorCode = ErrorCode.UNKNOWN_ERROR
            }
            return errorMessage
        }
    }
}
