/*
 * Models one entry of a red packet history list as a data class, so equality and copy cover all
 * twelve fields.
 */
package com.obdavex.redpacket.mvp.model.bean.response

/**
 * The yes/no flags isTreadMine and isLucky are Int values, not Boolean.
 */
data class RedPacketRecord(
    val nickname: String,
    val avatar: String, //用户头像
    val redPacketSn: String, //红包流水号
    val money: Float, //抢到的红包金额（结果是雷，显示黑色）
    val isTreadMine: Int, //是否是雷
    val treadMineMoney: Float, //中雷金额
    val isLucky: Int, //是否是最佳手气
    val createdAt: String,
    val title: String, //描述
    val ext: String,
    val redPacketCount: Int, //红包个数
    val robCount: Int
)
