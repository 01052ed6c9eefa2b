/*
 * Defines the callbacks a BaseView implementer needs to receive an ApplyAgentResponse in
 * BaseResponse, or a message and a code.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.ApplyAgentResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse

interface ApplyAgentContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<ApplyAgentResponse>)

        fun onFailure(message: String, code: Int)

        /**
         * Code comes first here, while onFailure takes the message first.
         */
        fun onError(code: Int, message: String)


    }

}
