/*
 * Fetches through ApiService.getPlatformBanks, whose data is a bare ArrayList, and returns the
 * Observable composed with TransformerFactory.create() but unsubscribed.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformBankResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class PlatformBankModel {
    fun getPlatformBankList(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ArrayList<PlatformBankResponse>>> {
        return ApiManager.getService().getPlatformBanks(url, map).compose(TransformerFactory.create())
    }
}
