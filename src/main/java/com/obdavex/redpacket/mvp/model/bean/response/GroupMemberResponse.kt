/*
 * Holds a group member's account, nickname, avatar and sex, all required with no defaults.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class GroupMemberResponse(
    val account: String,
    val nickname: String,
    val avatar: String,
    val sex: Int,
)
