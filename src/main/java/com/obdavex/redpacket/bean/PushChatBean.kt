package com.obdavex.redpacket.bean

/**
 * A push frame of the room socket carrying one chat line.
 */
data class PushChatBean(
    val act: String,
    val room: String,
    val data: ChatBean
)
