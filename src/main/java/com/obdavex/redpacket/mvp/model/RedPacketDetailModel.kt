/*
 * Serves a red packet's detail from ApiService.getRobList, so its data is a CommonDataResponse
 * around RobRedPacketLog entries; the Observable is composed with TransformerFactory.create() and
 * left unsubscribed.
 */
package com.obdavex.redpacket.mvp.model

import com.obdavex.redpacket.api.ApiManager
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketLog
import com.obdavex.redpacket.rx.TransformerFactory
import io.reactivex.Observable
import java.io.Serializable

class RedPacketDetailModel {
    fun getRedPacketDetail(url: String, map: Map<String, Serializable>): Observable<BaseResponse<CommonDataResponse<ArrayList<RobRedPacketLog>>>> {
        return ApiManager.getService().getRobList(url, map).compose(TransformerFactory.create())
    }
}
