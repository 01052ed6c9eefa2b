/*
 * Declares the results a BaseView gets when grabbing a red packet: the BaseResponse of
 * RobRedPacketResponse on success, onFailure with message and state, or onRobRedPacketError with
 * code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: RobRedPacketContract
 */
interface RobRedPacketContract {
    interface View : BaseView {

        fun onRobRedPacketSuccess(response: BaseResponse<RobRedPacketResponse>)

        fun onFailure(message: String, state: Int)

        fun onRobRedPacketError(code: Int, message: String)
    }
}
