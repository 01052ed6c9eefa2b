/*
 * Declares the results a BaseView gets for register verification: the BaseResponse of
 * VerifyRegisterResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyRegisterResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: VerifyRegisterContract
 */
interface VerifyRegisterContract {
    interface View : BaseView {

        fun onVerifyRegisterSuccess(response: BaseResponse<VerifyRegisterResponse>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
