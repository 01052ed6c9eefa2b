/*
 * Retrieves banner ads from the API service, and the stream emits a BaseResponse containing an
 * ArrayList of BannerAdvResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BannerAdvResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class BannerAdvModel {
    fun requestBannerAdv(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ArrayList<BannerAdvResponse>>> {
        // TransformerFactory.create() is called again for each request, so every returned stream
        // gets its own transformer.
        return ApiManager.getService().getBannerAdv(url, map).compose(TransformerFactory.create())
    }
}
