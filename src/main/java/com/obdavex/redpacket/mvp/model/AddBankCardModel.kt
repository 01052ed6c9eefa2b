/*
 * Hands the url and field map to ApiService.addBankCard and returns its Observable composed with
 * TransformerFactory.create(), without subscribing.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.AddBankCardResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class AddBankCardModel {
    fun addBankCard(url: String, map: Map<String, Serializable>): Observable<BaseResponse<AddBankCardResponse>> {
        // The caller's subscription is what sends the request.
        return ApiManager.getService().addBankCard(url, map).compose(TransformerFactory.create())
    }
}
