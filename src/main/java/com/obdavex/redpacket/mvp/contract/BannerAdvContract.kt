/*
 * Declares View callbacks whose success payload is a list of BannerAdvResponse in BaseResponse.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BannerAdvResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import java.util.ArrayList

interface BannerAdvContract {


    interface View : BaseView {

        fun onBannerAdvSuccess(response: BaseResponse<ArrayList<BannerAdvResponse>>)

        fun onFailure(message: String, code: Int)

        fun onBannerAdvError(code: Int, message: String)

        /**
         * A separate entry with the same code-then-message signature as onBannerAdvError, so
         * implementers must supply both.
         */
        fun onRequestError(code: Int, message: String)

    }
}
