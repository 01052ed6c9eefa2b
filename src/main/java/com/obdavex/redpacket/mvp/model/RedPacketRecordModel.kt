/*
 * Forwards to ApiService.getRedPacketRecordList, whose data is one RedPacketRecordResponse rather
 * than a list wrapper, and returns the composed Observable for the caller to subscribe.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketRecordResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class RedPacketRecordModel {
    fun getRedPacketRecord(url: String, map: Map<String, Serializable>): Observable<BaseResponse<RedPacketRecordResponse>> {
        return ApiManager.getService().getRedPacketRecordList(url, map).compose(TransformerFactory.create())
    }
}
