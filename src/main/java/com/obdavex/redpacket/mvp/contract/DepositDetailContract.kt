/*
 * Declares View callbacks for one DepositDetailResponse in BaseResponse.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.DepositDetailResponse

interface DepositDetailContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<DepositDetailResponse>)

        fun onFailure(message: String, code: Int)

        /**
         * Takes code before message, the opposite of onFailure above.
         */
        fun onError(code: Int, message: String)


    }

}
