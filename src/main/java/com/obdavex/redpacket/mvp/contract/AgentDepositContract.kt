/*
 * Nests one View contract, extending BaseView, that takes an AgentDepositResponse in BaseResponse
 * on success and has two more callbacks carrying a code and a message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.AgentDepositResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse

interface AgentDepositContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<AgentDepositResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
