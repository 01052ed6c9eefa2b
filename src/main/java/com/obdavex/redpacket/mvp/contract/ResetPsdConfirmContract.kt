/*
 * Declares the results a BaseView gets when confirming a password reset: the BaseResponse of
 * ResetPsdResponse on success, onFailure with message and state, or onError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ResetPsdResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: ResetPsdConfirmContract
 */
interface ResetPsdConfirmContract {
    interface View : BaseView {

        fun onResetPsdConfirmSuccess(response: BaseResponse<ResetPsdResponse>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
