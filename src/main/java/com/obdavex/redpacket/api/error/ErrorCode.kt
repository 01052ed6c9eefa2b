package com.obdavex.redpacket.api.error

/**
 * Codes 1002–1006 are app-level. UNAUTHORIZED uses the HTTP status value 401.
 */
object ErrorCode {

    //未知错误
    var UNKNOWN_ERROR = 1002

    var DATA_ERROR = 1003//解析错误

    var NETWORK_ERROR = 1004//网络错误

    val SERVER_ERROR = 1005//服务器错误

    var SSL_ERROR = 1006//证书出错

    val UNAUTHORIZED = 401//未授权

}
