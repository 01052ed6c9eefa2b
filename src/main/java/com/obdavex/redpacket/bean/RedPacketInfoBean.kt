/*
 * Holds one red packet's sender, room, title and amount fields; only hasClick can change after
 * creation.
 */
package com.obdavex.redpacket.bean

import java.io.Serializable

data class RedPacketInfoBean(
    val nickname: String,
    val memberId: Long,
    val avatar: String,
    val gameCode: String,
    val createdAt: String,
    val title: String,
    val gameRoomId: String,
    val sn: String,
    val ext: String,
    val money: Float,
    var hasClick: Boolean
) : Serializable
