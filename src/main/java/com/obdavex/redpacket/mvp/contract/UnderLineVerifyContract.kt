/*
 * Declares the results a BaseView gets for offline verification: the BaseResponse of
 * UnderLineVerifyResponse on success, onFailure with message and state, or onErrorWithCode, which
 * also carries an extraId.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineVerifyResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: UnderLineVerifyContract
 */
interface UnderLineVerifyContract {
    interface View : BaseView {

        fun onUnderLineVerifySuccess(response: BaseResponse<UnderLineVerifyResponse>)

        fun onFailure(message: String, state: Int)

        fun onErrorWithCode(code: Int, message: String, extraId: Int)
    }
}
