/*
 * Exposes ApiService.getRedPacketInfo under the name getRedPacketTitle; the reply is
 * RedPacketTitleResponse, and the composed Observable is returned unsubscribed.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketTitleResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class RedPacketTitleModel {
    fun getRedPacketTitle(url: String, map: Map<String, Serializable>): Observable<BaseResponse<RedPacketTitleResponse>> {
        return ApiManager.getService().getRedPacketInfo(url, map).compose(TransformerFactory.create())
    }
}
