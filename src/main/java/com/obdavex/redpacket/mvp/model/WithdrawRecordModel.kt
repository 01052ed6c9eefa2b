/*
 * Fetches withdraw records from the API service, and the reply nests an ArrayList of
 * WithdrawRecordResponse inside CommonDataResponse inside BaseResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawRecordResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class WithdrawRecordModel {
    fun requestWithdrawRecord(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<WithdrawRecordResponse>>>> {
        // The response shape matches DepositRecordModel, so both unwrap BaseResponse and then
        // CommonDataResponse to reach the list.
        return ApiManager.getService().getWithdrawRecord(url, map).compose(TransformerFactory.create())
    }
}
