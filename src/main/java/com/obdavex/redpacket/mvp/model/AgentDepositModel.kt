/*
 * Sends an agent deposit request through the API service and exposes the reply as an Observable of
 * BaseResponse wrapping AgentDepositResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.AgentDepositResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class AgentDepositModel {
    fun requestAgentDeposit(url: String, map: Map<String, Serializable>): Observable<BaseResponse<AgentDepositResponse>> {
        // The caller's url and parameter map pass straight to agentDeposit, and the stream then
        // goes through TransformerFactory.create().
        return ApiManager.getService().agentDeposit(url, map).compose(TransformerFactory.create())
    }
}
