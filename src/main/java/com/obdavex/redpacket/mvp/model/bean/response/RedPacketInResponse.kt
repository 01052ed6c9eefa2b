/*
 * Holds a nickname, avatar, grab and lucky counts, and grabbed-money sum, plus RedPacketInLog
 * entries wrapped in CommonDataResponse.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class RedPacketInResponse(
    val nickname: String,
    val avatar: String,
    val robCount: Int,
    val luckyCount: Int,
    val robMoneySum: Float,
    val robLogs: CommonDataResponse<ArrayList<RedPacketInLog>>
)
