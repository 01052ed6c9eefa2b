/*
 * Declares the View side only: onSuccess gets an AgentReportResponse in BaseResponse, while
 * onFailure and onError each get a message and an integer code.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.AgentReportResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse

interface AgentReportContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<AgentReportResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
