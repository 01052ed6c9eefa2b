/*
 * Declares the results a BaseView gets for the share money list: a CommonDataResponse holding an
 * ArrayList of ShareMoneyListResponse, wrapped in BaseResponse, on success; onFailure with message
 * and state; or onError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.ShareMoneyListResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: ShareMoneyListContract
 */
interface ShareMoneyListContract {
    interface View : BaseView {

        fun onShareMoneyListSuccess(response: BaseResponse<CommonDataResponse<ArrayList<ShareMoneyListResponse>>>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
