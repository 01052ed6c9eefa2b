/*
 * Declares the results a BaseView gets for a password reset request: the BaseResponse of
 * ResetPsdResponse on success, onFailure with message and state, or onResetPsdError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ResetPsdResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: ResetPsdContract
 */
interface ResetPsdContract {
    interface View : BaseView {

        fun onResetPsdSuccess(response: BaseResponse<ResetPsdResponse>)

        fun onFailure(message: String, state: Int)

        fun onResetPsdError(code: Int, message: String)
    }
}
