/*
 * Describes one agent entry by its string id, name, icon and url.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class AgentResponse(
        val id: String,
        val name: String,
        val icon: String,
        val url: String
)
