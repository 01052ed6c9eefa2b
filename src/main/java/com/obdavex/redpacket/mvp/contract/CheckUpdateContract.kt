/*
 * Declares View callbacks: onSuccess gets a CheckUpdateResponse in BaseResponse, and onFailure and
 * onError take the same two values in opposite orders.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CheckUpdateResponse

interface CheckUpdateContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<CheckUpdateResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
