/*
 * Declares only the View callbacks, which get a LoginResponse in BaseResponse on success and an
 * integer code with a message in the other two.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.LoginResponse

/**
 * @ClassName: LoginContract
 */
interface LoginContract {
    interface View : BaseView {

        fun onSuccess(response: BaseResponse<LoginResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)

    }

}
