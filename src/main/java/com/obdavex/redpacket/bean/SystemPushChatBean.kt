/*
 * Wraps a SystemPushBean payload with the act and room strings sent alongside it.
 */
package com.obdavex.redpacket.bean

data class SystemPushChatBean(
    val act: String,
    val room: String,
    val data: SystemPushBean
)
