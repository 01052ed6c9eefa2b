package com.obdavex.redpacket.mvp.model.bean.response

/**
 * 抢红包日志
 */
data class RobRedPacketLog (
    val memberId: Long,
    val nickname: String,
    val avatar: String,
    val money: String,
    val isTreadMine: Int,
    val treadMineMoney: Float,
    val isLucky: Int,
    val createdAt: String,
    val ext: String,
    val isOwner: Int
)
