/*
 * Nests a single View interface extending BaseView, receiving a ConfigInfoResponse in BaseResponse
 * on success and a code with a message in the two other callbacks.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ConfigInfoResponse

interface ConfigInfoContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<ConfigInfoResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
