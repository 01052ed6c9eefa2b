/*
 * Declares the results a BaseView gets when adding a bank card: the BaseResponse of
 * AddBankCardResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.AddBankCardResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: BankCardContract
 */
interface BankCardContract {
    interface View : BaseView {

        fun onAddBankCardSuccess(response: BaseResponse<AddBankCardResponse>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
