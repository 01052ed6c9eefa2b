/*
 * Sends a logout request to the API service, and the reply's payload is a plain String inside
 * BaseResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class LogoutModel {
    fun requestLogout(url: String, map: Map<String, Serializable>): Observable<BaseResponse<String>> {
        // Unlike the other models here, the payload type is String rather than a response bean.
        return ApiManager.getService().logout(url, map).compose(TransformerFactory.create())
    }
}
