package com.obdavex.redpacket.mvp.model.bean.response

/**
 * Each status flag is an Int even though its comment speaks of true and false, so read it as a
 * number.
 */
data class RedPacketResponse(
    val isTimeOut: Int, //true 已超时  false 未超时
    val isRobComplete: Int, //true 已抢完  false 未抢完
    val isJoin: Int, //true 已加入  false 未加入
    val redPacketInfo: RedPacketBeforeInfo //红包信息
)
