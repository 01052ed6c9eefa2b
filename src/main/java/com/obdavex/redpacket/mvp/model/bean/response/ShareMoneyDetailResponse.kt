/*
 * Holds an item's title, intro, image path, page link, click count and creation time.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class ShareMoneyDetailResponse(
        val click: Int,
        val createdAt: String,
        val htmlUrl: String,
        val id: Int,
        val imgPath: String,
        val intro: String,
        val title: String)
