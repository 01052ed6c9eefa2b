/*
 * Carries a member id, account and token as read-only, required, Serializable values.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class LoginResponse(val memberId: Long, val account: String, val token: String) : Serializable
