/*
 * Forwards url and map to ApiService.getRedPacketBeforeInfo, whose reply type is
 * RedPacketResponse, and returns the composed Observable; nothing is sent until the caller
 * subscribes.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class RedPacketBeforeInfoModel {
    fun getRedPacketBeforeInfo(url: String, map: Map<String, Serializable>): Observable<BaseResponse<RedPacketResponse>> {
        return ApiManager.getService().getRedPacketBeforeInfo(url, map).compose(TransformerFactory.create())
    }
}
