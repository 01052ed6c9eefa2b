/*
 * Submits an info modification request through the API service and returns a stream of
 * BaseResponse wrapping ModifyInfoResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ModifyInfoResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class ModifyInfoModel {
    fun requestModifyInfo(url: String, requestBody: Map<String, Serializable>): Observable<BaseResponse<ModifyInfoResponse>> {
        // The requestBody map is forwarded to modifyInfo as given, with nothing merged in here.
        return ApiManager.getService().modifyInfo(url, requestBody).compose(TransformerFactory.create())
    }
}
