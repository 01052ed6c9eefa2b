/*
 * Declares the results a BaseView gets for user info: the BaseResponse of UserInfoResponse on
 * success, onFailure with message and state, or onUserInfoError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: UserInfoContract
 */
interface UserInfoContract {
    interface View : BaseView {

        fun onUserInfoSuccess(response: BaseResponse<UserInfoResponse>)

        fun onFailure(message: String, state: Int)

        fun onUserInfoError(code: Int, message: String)
    }
}
