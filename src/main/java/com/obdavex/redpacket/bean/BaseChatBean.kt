/*
 * Immutable record holding act and room strings plus a list of ChatBean entries.
 */
package com.obdavex.redpacket.bean

data class BaseChatBean(
        val act: String,
        val room: String,
        val data: List<ChatBean>
)
