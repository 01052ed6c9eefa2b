/*
 * Wraps ApiService.getPlatformNotice, which returns a single PlatformNoticeResponse rather than
 * getGlobalNotice's list, composing it with TransformerFactory.create() and leaving subscription
 * to the caller.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class PlatformNoticeModel {
    fun getPlatformNotice(url: String, map: Map<String, Serializable>): Observable<BaseResponse<PlatformNoticeResponse>> {
        return ApiManager.getService().getPlatformNotice(url, map).compose(TransformerFactory.create())
    }
}
