package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable

class UserInfoModel {
    fun getUserInfo(url: String, token: String): Observable<BaseResponse<UserInfoResponse>> {
        return ApiManager.getService().getUserInfo(url, token).compose(TransformerFactory.create())
    }
}
