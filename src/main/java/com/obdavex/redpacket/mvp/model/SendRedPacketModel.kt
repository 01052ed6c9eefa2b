package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class SendRedPacketModel {
    fun sendRedPacket(url: String, map: Map<String, Serializable>): Observable<BaseResponse<String?>> {
        return ApiManager.getService().sendRedPacket(url, map).compose(TransformerFactory.create())
    }
}
