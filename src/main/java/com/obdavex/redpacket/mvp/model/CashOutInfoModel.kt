/*
 * Asks the API service for cash-out info through getCahOutInfo and returns a BaseResponse wrapping
 * CahOutInfoResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CahOutInfoResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class CashOutInfoModel {
    fun requestCashOutInfo(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CahOutInfoResponse>> {
        // No parameters are checked or added here, so whatever the map holds is what the service
        // receives.
        return ApiManager.getService().getCahOutInfo(url, map).compose(TransformerFactory.create())
    }
}
