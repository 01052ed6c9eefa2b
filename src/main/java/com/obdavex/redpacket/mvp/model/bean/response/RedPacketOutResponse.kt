/*
 * Holds send-out totals, with the money sum as an Int, plus RedPacketOutLog entries wrapped in
 * CommonDataResponse.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class RedPacketOutResponse (
    val nickname: String,
    val avatar: String,
    val sendOutCount: Int,
    val sendOutMoneySum: Int,
    val robLogs: CommonDataResponse<ArrayList<RedPacketOutLog>>
)
