/*
 * Fetches the game list from the API service as a BaseResponse wrapping CommonDataResponse, which
 * in turn holds an ArrayList of GameListResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GameListResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class GameListModel {
    fun requestGameList(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<GameListResponse>>>> {
        // TransformerFactory.create() is composed onto a stream whose element is the whole nested
        // BaseResponse, not the inner list.
        return ApiManager.getService().getGameList(url, map).compose(TransformerFactory.create())
    }
}
