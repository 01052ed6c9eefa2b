/*
 * Declares View callbacks that receive a CahOutInfoResponse wrapped in BaseResponse on success,
 * plus two callbacks taking a message and an integer code.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CahOutInfoResponse

interface CashOutInfoContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<CahOutInfoResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
