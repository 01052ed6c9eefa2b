/*
 * Declares the results a BaseView gets for a red packet request: the BaseResponse of
 * RedPacketResponse on success, onFailure with message and state, or onRedPacketError with code
 * and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: RedPacketContract
 */
interface RedPacketContract {
    interface View : BaseView {

        fun onRedPacketSuccess(response: BaseResponse<RedPacketResponse>)

        fun onFailure(message: String, state: Int)

        fun onRedPacketError(code: Int, message: String)
    }
}
