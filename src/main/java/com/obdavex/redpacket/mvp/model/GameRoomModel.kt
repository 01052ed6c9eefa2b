/*
 * Requests game room data from the API service and returns a stream of BaseResponse wrapping one
 * GameRoomResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.GameRoomResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class GameRoomModel {
    fun requestGameRoom(url: String, map: Map<String, Serializable>): Observable<BaseResponse<GameRoomResponse>> {
        // The url and map go to getGameRoom untouched, and composition with
        // TransformerFactory.create() happens before the Observable is returned.
        return ApiManager.getService().getGameRoom(url, map).compose(TransformerFactory.create())
    }
}
