/*
 * Declares the results a BaseView gets for requests whose payload is a nullable String:
 * onResultSuccess, onFailure with message and state, or onError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: StringResultContract
 */
interface StringResultContract {
    interface View : BaseView {

        fun onResultSuccess(response: BaseResponse<String?>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
