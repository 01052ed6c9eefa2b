/*
 * Bundles red packet info, game play info and a rob time string.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class RedPacketTitleResponse(
    val redPacketInfo: RedPacketInfo,
    val gamePlayInfo: GamePlayInfo,
    val robTime: String
)
