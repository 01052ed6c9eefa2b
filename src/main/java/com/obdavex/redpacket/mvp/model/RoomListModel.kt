package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RoomResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class RoomListModel {
    fun getRoomList(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<RoomResponse>>>> {
        return ApiManager.getService().getRoomList(url, map).compose(TransformerFactory.create())
    }
}
