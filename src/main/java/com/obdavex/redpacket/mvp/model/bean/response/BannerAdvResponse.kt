/*
 * One banner entry made of a title, an image path and a link path.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class BannerAdvResponse(
        val title: String,
        val imgPath: String,
        val linkPath: String
)
