/*
 * Forwards url and map to ApiService.resetPsd, whose ResetPsdResponse is also setPayPassword's
 * reply type, and returns the composed, unsubscribed Observable.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ResetPsdResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class ResetPsdModel {
    fun resetPsd(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ResetPsdResponse>> {
        return ApiManager.getService().resetPsd(url, map).compose(TransformerFactory.create())
    }
}
