/*
 * Declares only the View contract: a CashOutResponse in BaseResponse on success, and
 * message-and-code callbacks for the other outcomes.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CashOutResponse

interface CashOutContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<CashOutResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
