package com.obdavex.redpacket.bean

import org.litepal.crud.LitePalSupport

/**
 * A red packet the member has tapped, kept so that it shows as opened when the room is entered again.
 */
class RedPacketBean(val gameRoomId: String, val sn: String) : LitePalSupport()
