package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 * 房间信息
 */
data class RoomInfo(
    val id: Int,
    val gameCode: String,
    val name: String,
    val icon: String,
    val minMoney: Float,
    val maxMoney: Float,
    val joinMinMoney: Float,
    val banned: Int,
    val gamePlayPath: String,
    val notice: String,
    val remark: String
) : Serializable
