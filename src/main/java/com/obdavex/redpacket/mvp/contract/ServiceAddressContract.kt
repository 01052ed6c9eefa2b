/*
 * Declares the results a BaseView gets for the service address: the BaseResponse of
 * ServiceAddressResponse on success, onFailure with message and state, or onServiceAddressError
 * with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ServiceAddressResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: ServiceAddressContract
 */
interface ServiceAddressContract {
    interface View : BaseView {

        fun onServiceAddressSuccess(response: BaseResponse<ServiceAddressResponse>)

        fun onFailure(message: String, state: Int)

        fun onServiceAddressError(code: Int, message: String)
    }
}
