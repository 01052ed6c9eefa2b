/*
 * Forwards to ApiService.getRewardList and returns the composed Observable; its data is a
 * CommonDataResponse wrapping an ArrayList of RewardResponse, and nothing is sent until
 * subscription.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RewardResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class RewardListModel {
    fun getRewardList(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<RewardResponse>>>> {
        return ApiManager.getService().getRewardList(url, map).compose(TransformerFactory.create())
    }
}
