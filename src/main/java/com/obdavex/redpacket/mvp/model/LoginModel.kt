/*
 * Sends a login request through the API service and returns a stream of BaseResponse wrapping
 * LoginResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.LoginResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class LoginModel {
    fun requestLogin(url: String, requestBody: Map<String, Serializable>): Observable<BaseResponse<LoginResponse>> {
        // requestBody is a Map of Serializable values, passed with the url to login and then
        // composed with TransformerFactory.create().
        return ApiManager.getService().login(url, requestBody).compose(TransformerFactory.create())
    }
}
