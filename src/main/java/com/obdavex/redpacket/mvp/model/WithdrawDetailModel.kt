package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawDetailResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class WithdrawDetailModel {
    fun requestWithdrawDetail(url: String, map: Map<String, Serializable>): Observable<BaseResponse<WithdrawDetailResponse>> {
        // getService() is looked up on every call; its stream is composed with
        // TransformerFactory.create() before returning.
        return ApiManager.getService().getWithdrawDetail(url, map).compose(TransformerFactory.create())
    }
}
