/*
 * Carries the member id, account and token returned after registration.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class RegisterResponse(val memberId: Long, val account: String, val token: String) :
    Serializable
