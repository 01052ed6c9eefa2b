/*
 * Passes an already-built multipart part and the token to ApiService.uploadImg, which puts the
 * token in the query string, and returns the composed Observable unsubscribed.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.OssUploadResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import okhttp3.MultipartBody

class OssUploadModel {
    fun uploadFile(url: String, token: String, file: MultipartBody.Part): Observable<BaseResponse<OssUploadResponse>> {
        return ApiManager.getService().uploadImg(url, token, file).compose(TransformerFactory.create())
    }
}
