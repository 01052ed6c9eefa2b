/*
 * Carries the payload of one system push: its type, room, texts and URL.
 */
package com.obdavex.redpacket.bean

data class SystemPushBean(
    val type: Int,
    val code: String,
    val roomId: Int,
    val title: String,
    val content: String,
    val notice: String,
    val name: String,
    val htmlUrl: String
)
