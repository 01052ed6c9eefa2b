/*
 * Immutable red packet log entry: account, nickname and avatar, redPacketSn, Float money, integer
 * isTreadMine and isLucky fields, treadMineMoney, and createdAt as plain text.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class RedPacketInLog(
    val account: String,
    val nickname: String,
    val avatar: String,
    val redPacketSn: String,
    val money: Float,
    val isTreadMine: Int,
    val treadMineMoney: Float,
    val isLucky: Int,
    val createdAt: String
)
