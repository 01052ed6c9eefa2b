/*
 * Declares the results a BaseView gets for the agent list: an ArrayList of AgentResponse wrapped
 * in BaseResponse on success, onFailure with message and state, or onAgentListError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.AgentResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: AgentListContract
 */
interface AgentListContract {

    interface View : BaseView {

        fun onAgentListSuccess(response: BaseResponse<ArrayList<AgentResponse>>)

        fun onFailure(message: String, state: Int)

        fun onAgentListError(code: Int, message: String)
    }
}
