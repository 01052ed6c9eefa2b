/*
 * Declares View callbacks whose success payload nests three levels: BaseResponse around
 * CommonDataResponse around an ArrayList of DepositRecordResponse.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.DepositRecordResponse
import java.util.ArrayList

interface DepositRecordContract {


    interface View : BaseView {
        /**
         * The list sits inside CommonDataResponse, so an implementer unwraps both layers to reach
         * the records.
         */
        fun onSuccess(response: BaseResponse<CommonDataResponse<ArrayList<DepositRecordResponse>>>)

        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)


    }

}
