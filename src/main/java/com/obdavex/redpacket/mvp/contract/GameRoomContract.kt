/*
 * Declares View callbacks for a GameRoomResponse in BaseResponse; the success parameter is named
 * result rather than response, which matters for named-argument calls.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.GameRoomResponse

interface GameRoomContract {


    interface View : BaseView {
        fun onSuccess(result: BaseResponse<GameRoomResponse>)
        fun onFailure(message: String, code: Int)
        fun onError(code: Int, message: String)
    }

}
