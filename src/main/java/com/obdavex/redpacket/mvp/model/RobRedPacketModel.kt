package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class RobRedPacketModel {
    fun robRedPacket(url: String, map: Map<String, Serializable>): Observable<BaseResponse<RobRedPacketResponse>> {
        return ApiManager.getService().robRedPacket(url, map).compose(TransformerFactory.create())
    }
}
