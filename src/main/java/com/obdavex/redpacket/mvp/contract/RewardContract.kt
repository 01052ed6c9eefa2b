/*
 * Declares the results a BaseView gets for rewards: a CommonDataResponse holding an ArrayList of
 * RewardResponse, wrapped in BaseResponse, on success; onFailure with message and state; or
 * onError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RewardResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: RewardContract
 */
interface RewardContract {
    interface View : BaseView {

        fun onRewardSuccess(response: BaseResponse<CommonDataResponse<ArrayList<RewardResponse>>>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
