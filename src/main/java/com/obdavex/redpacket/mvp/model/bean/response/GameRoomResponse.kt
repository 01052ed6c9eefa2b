/*
 * Combines room details with a member total, customer-service text and a list of game-play
 * entries.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class GameRoomResponse(
    val memberTotal: Long,
    val customerService: String,
    val roomInfo: RoomInfo,
    val gamePlayInfo: ArrayList<GamePlayInfo>,
)
