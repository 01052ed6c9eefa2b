package com.obdavex.redpacket.mvp.model.bean.response

/**
 * 备注 : 领取红包前信息
 */
data class RedPacketBeforeInfo(
    val sn: String,
    val title: String,
    val money: Float,
    val redPacketCount: Int,
    val robCount: Int,
    val account: String,
    val nickname: String,
    val avatar: String
)
