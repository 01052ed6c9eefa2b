/*
 * Declares the results a BaseView gets for the red packet title: the BaseResponse of
 * RedPacketTitleResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketTitleResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: RedPacketTitleContract
 */
interface RedPacketTitleContract {
    interface View : BaseView {

        fun onRedPacketTitleSuccess(response: BaseResponse<RedPacketTitleResponse>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
