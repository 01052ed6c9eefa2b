/*
 * Declares View callbacks for one WithdrawDetailResponse in BaseResponse.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawDetailResponse

interface WithdrawDetailContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<WithdrawDetailResponse>)

        fun onFailure(message: String, code: Int)

        /**
         * Code first, message second, the mirror of onFailure.
         */
        fun onError(code: Int, message: String)


    }

}
