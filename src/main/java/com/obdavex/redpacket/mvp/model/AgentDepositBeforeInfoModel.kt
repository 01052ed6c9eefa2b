/*
 * Forwards an agent deposit-before-info request to the API service and returns its stream as a
 * BaseResponse wrapping AgentDepositBeforeInfoResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.AgentDepositBeforeInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class AgentDepositBeforeInfoModel {
    /**
     * The url and map reach agentDepositBeforeInfo unchanged, and the resulting stream is composed
     * with TransformerFactory.create() before it is returned.
     */
    fun requestAgentDepositBeforeInfo(url: String, map: Map<String, Serializable>): Observable<BaseResponse<AgentDepositBeforeInfoResponse>> {
        return ApiManager.getService().agentDepositBeforeInfo(url, map).compose(TransformerFactory.create())
    }
}
