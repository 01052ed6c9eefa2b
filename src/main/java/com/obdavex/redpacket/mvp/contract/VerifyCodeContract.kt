/*
 * Declares the results a BaseView gets for a verify code request: the BaseResponse of
 * VerifyCodeResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyCodeResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: VerifyCodeContract
 */
interface VerifyCodeContract {
    interface View : BaseView {

        fun onVerifyCodeSuccess(response: BaseResponse<VerifyCodeResponse>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
