package com.obdavex.redpacket.mvp.model.bean.response

/**
 * 重赏之下
 */
data class RewardResponse (
    val id: Int,
    val title: String,
    val content: String,
    val imgPath: String,
    val number: String,
    val startAt: String,
    val endAt: String,
    val createdAt: String,
    val htmlUrl: String
)
