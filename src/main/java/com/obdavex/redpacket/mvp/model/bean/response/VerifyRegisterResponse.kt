package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 * 注册验证-返回
 */
data class VerifyRegisterResponse (
    val isRegister:Boolean
):Serializable
