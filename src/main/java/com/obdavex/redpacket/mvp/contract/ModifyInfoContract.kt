/*
 * Declares View callbacks receiving a ModifyInfoResponse in BaseResponse, with onFailure and
 * onError taking message and code in opposite orders.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ModifyInfoResponse

interface ModifyInfoContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<ModifyInfoResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)
    }

}
