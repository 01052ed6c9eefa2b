/*
 * Describes one chat group; only time and redPacketMsgNum are var, so they can change without
 * copying the object.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import com.obdavex.redpacket.R

import java.io.Serializable

/**
 * drawableId falls back to R.drawable.icon_service when no local avatar is passed.
 */
data class GroupResponse(
    val id: Int,
    val gameCode: String,//游戏code
    val name: String,//群组名称
    val icon: String,//群组头像url
    val notice: String,//群公告
    val remark: String,//备注名称
    var time: String = "",//最后一条消息时间
    var redPacketMsgNum: Int = 0,//拆包消息的条数
    val drawableId: Int = R.drawable.icon_service//本地头像
) : Serializable
