/*
 * Declares the results a BaseView gets for platform banks: an ArrayList of PlatformBankResponse
 * inside BaseResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformBankResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: PlatformBankContract
 */
interface PlatformBankContract {
    interface View : BaseView {

        fun onPlatformBankSuccess(response: BaseResponse<ArrayList<PlatformBankResponse>>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
