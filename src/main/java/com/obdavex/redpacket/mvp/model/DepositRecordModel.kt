/*
 * Requests deposit records from the API service, and the reply nests an ArrayList of
 * DepositRecordResponse inside CommonDataResponse inside BaseResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.DepositRecordResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class DepositRecordModel {
    fun requestDepositRecord(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<DepositRecordResponse>>>> {
        // Callers unwrap two layers, BaseResponse and then CommonDataResponse, to reach the list,
        // while this model adds no parameters and keeps no state.
        return ApiManager.getService().getDepositRecord(url, map).compose(TransformerFactory.create())
    }
}
