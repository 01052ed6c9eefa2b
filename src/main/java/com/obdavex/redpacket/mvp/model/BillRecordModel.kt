/*
 * Requests bill records from the API service and returns a stream of BaseResponse wrapping a
 * single BillRecordResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.BillRecordResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class BillRecordModel {
    fun requestBillRecord(url: String, map: Map<String, Serializable>): Observable<BaseResponse<BillRecordResponse>> {
        // The url and map are forwarded unchanged to getBillRecord, and
        // TransformerFactory.create() is composed on afterwards.
        return ApiManager.getService().getBillRecord(url, map).compose(TransformerFactory.create())
    }
}
