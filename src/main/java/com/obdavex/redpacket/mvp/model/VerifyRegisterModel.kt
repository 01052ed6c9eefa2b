package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyRegisterResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class VerifyRegisterModel {
    fun verifyRegister(url: String, map: Map<String, Serializable>): Observable<BaseResponse<VerifyRegisterResponse>> {
        return ApiManager.getService().verifyRegister(url, map).compose(TransformerFactory.create())
    }
}
