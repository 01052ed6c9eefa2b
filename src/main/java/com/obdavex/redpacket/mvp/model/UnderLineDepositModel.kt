package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineDepositResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class UnderLineDepositModel {
    fun underLineDeposit(url: String, map: Map<String, Serializable>): Observable<BaseResponse<UnderLineDepositResponse>> {
        return ApiManager.getService().underLineDeposit(url, map).compose(TransformerFactory.create())
    }
}
