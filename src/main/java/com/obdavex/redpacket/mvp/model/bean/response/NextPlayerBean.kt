/*
 * Immutable record for one player: id, account, nickname, agent and sex integers plus agentTxt and
 * sexName strings, invitation code and avatar.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class NextPlayerBean(
    val id: Int,
    val account: String,
    val nickname: String,
    val agent: Int,
    val sex: Int,
    val invitationCode: String,
    val agentTxt: String,
    val sexName: String,
    val avatar: String
)
