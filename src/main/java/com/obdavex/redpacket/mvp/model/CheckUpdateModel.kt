/*
 * Checks for an update through the API service and returns a stream of BaseResponse carrying
 * CheckUpdateResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CheckUpdateResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class CheckUpdateModel {
    /**
     * requestBody is a Map of Serializable values handed to checkUpdate together with the url, and
     * the result is then composed with TransformerFactory.create().
     */
    fun requestCheckUpdate(url: String, requestBody: Map<String, Serializable>): Observable<BaseResponse<CheckUpdateResponse>> {
        return ApiManager.getService().checkUpdate(url, requestBody).compose(TransformerFactory.create())
    }
}
