package com.obdavex.redpacket.mvp.model.bean.response

/**
 * 备注 : 平台-公告
 */
data class PlatformNoticeResponse(val content: String)
