package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ThirdPayDataResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class ThirdPayModel {
    fun getThirdPayData(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ThirdPayDataResponse>> {
        return ApiManager.getService().getThirdPay(url, map).compose(TransformerFactory.create())
    }
}
