/*
 * Declares View callbacks whose success carries a single NextPlayerResponse in BaseResponse,
 * alongside two callbacks taking a message and an integer code.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.NextPlayerResponse

interface NextPlayerContract {

    interface View : BaseView {
        fun onSuccess(response: BaseResponse<NextPlayerResponse>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)

    }

}
