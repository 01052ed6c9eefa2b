/*
 * Submits an apply-agent request through the API service and yields an Observable of BaseResponse
 * wrapping ApplyAgentResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.ApplyAgentResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class ApplyAgentModel {
    fun requestApplyAgent(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ApplyAgentResponse>> {
        // The url and map go to applyAgent as given, and the stream is then wrapped by
        // TransformerFactory.create().
        return ApiManager.getService().applyAgent(url, map).compose(TransformerFactory.create())
    }
}
