/*
 * Loads the bank card list from the API service as a BaseResponse holding an ArrayList of
 * BankCardResponse entries.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BankCardResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class BankCardListModel {
    fun requestBankCardList(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ArrayList<BankCardResponse>>> {
        // The model has no fields, so one instance can serve any number of calls with different
        // urls and maps.
        return ApiManager.getService().getBankCardList(url, map).compose(TransformerFactory.create())
    }
}
