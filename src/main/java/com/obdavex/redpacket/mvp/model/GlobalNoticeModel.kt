/*
 * Fetches global notices from the API service, and the reply is a BaseResponse holding a List of
 * PlatformNoticeResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class GlobalNoticeModel {
    fun requestGlobalNotice(url: String, map: Map<String, Serializable>): Observable<BaseResponse<List<PlatformNoticeResponse>>> {
        // The payload is typed List rather than ArrayList, so callers cannot add to it through
        // this type.
        return ApiManager.getService().getGlobalNotice(url, map).compose(TransformerFactory.create())
    }
}
