/*
 * Declares View callbacks whose success payload is a read-only List of BillCategoryResponse,
 * unlike the ArrayList used by the other list contracts.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.BillCategoryResponse

interface BillCategoryContract {


    interface View : BaseView {

        fun onBillCategorySuccess(response: BaseResponse< List<BillCategoryResponse>>)
        fun onFailure(message: String, code: Int)

        fun onBillCategoryError(code: Int, message: String)

    }
}
