/*
 * Declares the results a BaseView gets for rooms: a CommonDataResponse holding an ArrayList of
 * RoomResponse, wrapped in BaseResponse, on success; onFailure with message and state; or onError
 * with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RoomResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: RoomContract
 */
interface RoomContract {
    interface View : BaseView {

        fun onRoomSuccess(response: BaseResponse<CommonDataResponse<ArrayList<RoomResponse>>>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
