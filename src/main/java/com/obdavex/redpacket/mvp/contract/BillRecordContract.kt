/*
 * Declares View callbacks receiving a single BillRecordResponse in BaseResponse, not a list, plus
 * onFailure and onError with opposite parameter orders.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.BillRecordResponse

interface BillRecordContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<BillRecordResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
