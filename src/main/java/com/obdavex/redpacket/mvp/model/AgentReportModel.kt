/*
 * Requests an agent report from the API service and returns a stream of BaseResponse carrying one
 * AgentReportResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.AgentReportResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class AgentReportModel {
    fun requestAgentReport(url: String, map: Map<String, Serializable>): Observable<BaseResponse<AgentReportResponse>> {
        // The service comes from ApiManager.getService() on every call, so this model holds no
        // service reference of its own.
        return ApiManager.getService().getAgentReport(url, map).compose(TransformerFactory.create())
    }
}
