/*
 * Loads the group list from the API service as a BaseResponse wrapping CommonDataResponse around
 * an ArrayList of GroupResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class GroupListModel {
    fun requestGroupList(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<GroupResponse>>>> {
        // Every request parameter must already be in the map, since the model forwards it to
        // getGroupList without change.
        return ApiManager.getService().getGroupList(url, map).compose(TransformerFactory.create())
    }
}
