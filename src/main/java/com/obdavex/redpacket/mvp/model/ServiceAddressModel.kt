package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ServiceAddressResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class ServiceAddressModel {
    fun getServiceAddress(url: String, map: Map<String, Serializable>): Observable<BaseResponse<ServiceAddressResponse>> {
        return ApiManager.getService().getServiceAddress(url, map).compose(TransformerFactory.create())
    }
}
