/*
 * Wraps one page of red packet records with the user's grab and send totals, plus the page number,
 * page size and total page count.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.util.ArrayList

/**
 * The data field's declared type is a mutable java.util.ArrayList, so its contents stay
 * changeable.
 */
data class RedPacketRecordResponse(
    val myNickname: String,
    val myAvatar: String,
    val robCount: Int, //抢包个数
    val robMoneySum: Float, //抢到红包金额总计
    val luckyCount: Int, //手气最佳红包个数
    val sendCount: Int, //发出红包个数
    val sendMoneySum: Float, //发出红包金额总计
    val total: Int, //总页数
    val page: Int,
    val pageSize: Int,
    val type: Int, //传当前类型回传
    val data: ArrayList<RedPacketRecord>
)
