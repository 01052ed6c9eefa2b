package com.obdavex.redpacket.bean

/**
 * One line of a room's chat: type 1 is a red packet (redPacketInfo), type 2 a grab result (txtData).
 */
data class ChatBean(
    val type: Int,
    val redPacketInfo: RedPacketInfoBean,
    val txtData: TexDataBean
)
