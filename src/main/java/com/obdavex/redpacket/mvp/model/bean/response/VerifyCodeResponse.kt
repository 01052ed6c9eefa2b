package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 * 验证码-返回
 */
data class VerifyCodeResponse(
    val id: String
) : Serializable
