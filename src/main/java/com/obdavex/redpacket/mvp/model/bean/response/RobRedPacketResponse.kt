package com.obdavex.redpacket.mvp.model.bean.response

/**
 * 抢红包
 */
data class RobRedPacketResponse (
    val sn: String,
    val money: Float,
    val redPacketTitle: String,
    val isTreadMine: Int,
    val isRewardMoney: Int,
    val treadMineMoney: Float,
    val rewardMoney: Float
)
