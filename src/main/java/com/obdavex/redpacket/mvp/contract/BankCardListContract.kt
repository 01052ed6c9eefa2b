/*
 * Declares View callbacks whose success payload is a list of BankCardResponse inside BaseResponse.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BankCardResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import java.util.ArrayList

interface BankCardListContract {


    interface View : BaseView {
        /**
         * Typed as java.util.ArrayList, so an implementer must accept that concrete type rather
         * than any List.
         */
        fun onSuccess(response: BaseResponse<ArrayList<BankCardResponse>>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
