package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UploadContactList
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import okhttp3.RequestBody

class UploadContactModel {
    fun uploadContact(url: String, token: String, body: RequestBody): Observable<BaseResponse<ArrayList<UploadContactList>>> {
        return ApiManager.getService().uploadContact(url, token, body).compose(TransformerFactory.create())
    }
}
