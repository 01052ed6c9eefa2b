/*
 * Declares View callbacks receiving an ArrayList of WithdrawRecordResponse inside
 * CommonDataResponse inside BaseResponse, the same nesting as the deposit record contract.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawRecordResponse
import java.util.ArrayList

interface WithdrawRecordContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<CommonDataResponse<ArrayList<WithdrawRecordResponse>>>)

        /**
         * Takes message then code, the reverse of onError.
         */
        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
