/*
 * Declares only the View callbacks for a request whose success carries an
 * AgentDepositBeforeInfoResponse inside BaseResponse.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.AgentDepositBeforeInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse

//代理登记充值前获取信息

interface AgentDepositBeforeInfoContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<AgentDepositBeforeInfoResponse>)

        fun onFailure(message: String, code: Int)

        /**
         * Parameters run code then message, the reverse of the order in onFailure.
         */
        fun onError(code: Int, message: String)


    }

}
