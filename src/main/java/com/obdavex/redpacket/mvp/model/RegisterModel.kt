/*
 * Forwards url and field map to ApiService.register and returns its Observable composed with
 * TransformerFactory.create(); subscribing sends the request.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RegisterResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class RegisterModel {
    fun register(url: String, map: Map<String, Serializable>): Observable<BaseResponse<RegisterResponse>> {
        return ApiManager.getService().register(url, map).compose(TransformerFactory.create())
    }
}
