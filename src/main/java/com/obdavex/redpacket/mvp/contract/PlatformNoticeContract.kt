/*
 * Declares the results a BaseView gets for the platform notice: the BaseResponse of
 * PlatformNoticeResponse on success, onFailure with message and state, or onPlatformNoticeError
 * with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: PlatformNoticeContract
 */
interface PlatformNoticeContract {
    interface View : BaseView {

        fun onPlatformNoticeSuccess(response: BaseResponse<PlatformNoticeResponse>)

        fun onFailure(message: String, state: Int)

        fun onPlatformNoticeError(code: Int, message: String)
    }
}
