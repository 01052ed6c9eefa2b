/*
 * Submits a cash-out request to the API service and exposes the result as an Observable of
 * BaseResponse wrapping CashOutResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CashOutResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class CashOutModel {
    fun requestCashOut(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CashOutResponse>> {
        // Each call looks up the service again and composes the cashOut stream with a newly
        // created transformer.
        return ApiManager.getService().cashOut(url, map).compose(TransformerFactory.create())
    }
}
