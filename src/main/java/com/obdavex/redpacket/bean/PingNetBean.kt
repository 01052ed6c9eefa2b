package com.obdavex.redpacket.bean

/**
 * One line to ping. ip is the line's whole address, such as "https://host/"; PingNetUtil.ping
 * appends the command's output to resultBuffer and sets pingTime, the average round trip in ms.
 */
class PingNetBean(val ip: String, val pingCount: Int, val timeOut: Int, val resultBuffer: StringBuffer) {

    var pingTime: String? = null
}
