/*
 * Declares the results a BaseView gets for red packet records: the BaseResponse of
 * RedPacketRecordResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketRecordResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: RedPacketRecordContract
 */
interface RedPacketRecordContract {
    interface View : BaseView {

        fun onRedPacketRecordSuccess(response: BaseResponse<RedPacketRecordResponse>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
