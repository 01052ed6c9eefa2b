/*
 * Declares the results a BaseView gets for the grab log: a CommonDataResponse holding an ArrayList
 * of RobRedPacketLog, wrapped in BaseResponse, on success; onFailure with message and state; or
 * onRobRedPacketLogError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketLog

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: RobRedPacketLogContract
 */
interface RobRedPacketLogContract {
    interface View : BaseView {

        fun onRobRedPacketLogSuccess(response: BaseResponse<CommonDataResponse<ArrayList<RobRedPacketLog>>>)

        fun onFailure(message: String, state: Int)

        fun onRobRedPacketLogError(code: Int, message: String)
    }
}
