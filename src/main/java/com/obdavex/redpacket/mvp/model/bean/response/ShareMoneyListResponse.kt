/*
 * Has the same fields as ShareMoneyDetailResponse except intro, adds themePath, and is
 * Serializable.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class ShareMoneyListResponse(
        val click: Int,
        val createdAt: String,
        val themePath: String,
        val htmlUrl: String,
        val id: Int,
        val imgPath: String,
        val title: String) : Serializable
