/*
 * Declares the results a BaseView gets for third-party pay data: the BaseResponse of
 * ThirdPayDataResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ThirdPayDataResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: ThirdPayDataContract
 */
interface ThirdPayDataContract {
    interface View : BaseView {

        fun onThirdPayDataSuccess(response: BaseResponse<ThirdPayDataResponse>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
