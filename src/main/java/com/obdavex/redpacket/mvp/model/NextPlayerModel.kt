/*
 * Fetches next-player data through the shared API service, passing the URL and parameter map
 * through unchanged.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.NextPlayerResponse
import com.obdavex.redpacket.rx.TransformerFactory

import io.reactivex.Observable

import java.io.Serializable

class NextPlayerModel {
    fun fetchNextPlayer(url: String, map: Map<String, Serializable?>):
            Observable<BaseResponse<NextPlayerResponse>> {
        // Callers get the service call's Observable after it has been composed with
        // TransformerFactory's transformer, not the raw stream.
        return ApiManager.getService()
                .getNextPlayer(url, map)
                .compose(TransformerFactory.create());
    }
}
