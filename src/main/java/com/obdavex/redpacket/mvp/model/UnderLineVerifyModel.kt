package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineVerifyResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class UnderLineVerifyModel {
    fun underLineVerify(url: String, map: Map<String, Serializable>): Observable<BaseResponse<UnderLineVerifyResponse>> {
        return ApiManager.getService().checkRechargeOrder(url, map).compose(TransformerFactory.create())
    }
}
