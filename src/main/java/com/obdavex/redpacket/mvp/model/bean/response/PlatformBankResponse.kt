package com.obdavex.redpacket.mvp.model.bean.response

/**
 * 备注 : 平台-银行卡
 */
data class PlatformBankResponse(val title: String)
