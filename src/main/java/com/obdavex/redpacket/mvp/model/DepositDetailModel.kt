/*
 * Fetches deposit detail from the API service as a BaseResponse wrapping DepositDetailResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.DepositDetailResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class DepositDetailModel {
    fun requestDepositDetail(url: String, map: Map<String, Serializable>): Observable<BaseResponse<DepositDetailResponse>> {
        // Map values must be Serializable, and the url and map pass to getDepositDetail before the
        // stream is composed with TransformerFactory.create().
        return ApiManager.getService().getDepositDetail(url, map).compose(TransformerFactory.create())
    }
}
