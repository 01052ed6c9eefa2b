/*
 * Declares the results a BaseView gets for an offline deposit: the BaseResponse of
 * UnderLineDepositResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineDepositResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: UnderLineDepositContract
 */
interface UnderLineDepositContract {
    interface View : BaseView {

        fun onUnderLineDepositSuccess(response: BaseResponse<UnderLineDepositResponse>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
