/*
 * Holds one game-play entry; only name and drawable must be given, and every other field has a
 * default.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class GamePlayInfo(
    val id: Int = 0,
    val name: String,
    val drawable: Int,
    val icon: String = "",
    val gameCode: String = "",
    val redPacketCount: Int = 0,
    val mineRange: String = ""
) : Serializable
