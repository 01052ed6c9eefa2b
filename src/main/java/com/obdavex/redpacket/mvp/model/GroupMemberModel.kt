/*
 * Requests group members from the API service, and the stream emits a BaseResponse whose
 * CommonDataResponse carries an ArrayList of GroupMemberResponse.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupMemberResponse
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class GroupMemberModel {
    fun requestGroupMember(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<GroupMemberResponse>>>> {
        // No instance state is touched, so the same model object can run different requests simply
        // by changing the url or map.
        return ApiManager.getService().getGroupMember(url, map).compose(TransformerFactory.create())
    }
}
