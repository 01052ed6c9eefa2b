/*
 * Describes one room with its minimum and maximum send amounts and minimum entry amount, and is
 * serializable.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 * Only time and redPacketMsgNum are mutable, and both may be omitted.
 */
data class RoomResponse(
    val id: Int,
    val gameCode: String,
    val name: String,
    val icon: String,
    val notice: String,
    val remark: String,//房间详情介绍
    val minMoney: Float,//最小发点
    val maxMoney: Float,//最大发点
    val joinMinMoney: Float,//最低入场
    var time: String = "",
    var redPacketMsgNum: Int = 0
) : Serializable
