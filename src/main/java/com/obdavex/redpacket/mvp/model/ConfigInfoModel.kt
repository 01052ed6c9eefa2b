/*
 * Loads configuration info from the API service and yields a BaseResponse wrapping
 * ConfigInfoResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ConfigInfoResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class ConfigInfoModel {
    fun requestConfigInfo(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ConfigInfoResponse>> {
        // Nothing is cached in the model, so every call goes back to getConfigInfo with the given
        // url and map.
        return ApiManager.getService().getConfigInfo(url, map).compose(TransformerFactory.create())
    }
}
