/*
 * Fetches the agent list from the API service, and the reply is a BaseResponse holding an
 * ArrayList of AgentResponse items.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.AgentResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class AgentListModel {
    fun requestAgentList(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ArrayList<AgentResponse>>> {
        // Nothing is added to the map here, so callers must supply every parameter that
        // getAgentList needs.
        return ApiManager.getService().getAgentList(url, map).compose(TransformerFactory.create())
    }
}
