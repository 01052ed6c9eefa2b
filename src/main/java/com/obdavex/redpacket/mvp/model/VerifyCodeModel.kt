package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyCodeResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class VerifyCodeModel {
    fun getVerifyCode(url: String, map: Map<String, Serializable>): Observable<BaseResponse<VerifyCodeResponse>> {
        return ApiManager.getService().getVerifyCode(url, map).compose(TransformerFactory.create())
    }
}
