package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class WebPageModel {
    fun getWebPage(url: String, map: Map<String, Serializable>): Observable<BaseResponse<WebPageResponse>> {
        return ApiManager.getService().getWebPage(url, map).compose(TransformerFactory.create())
    }
}
