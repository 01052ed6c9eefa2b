/*
 * Declares the results a BaseView gets for registration: the BaseResponse of RegisterResponse on
 * success, onFailure with message and state, or onRegisterError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RegisterResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: RegisterContract
 */
interface RegisterContract {
    interface View : BaseView {

        fun onRegisterSuccess(response: BaseResponse<RegisterResponse>)

        fun onFailure(message: String, state: Int)

        fun onRegisterError(code: Int, message: String)
    }
}
