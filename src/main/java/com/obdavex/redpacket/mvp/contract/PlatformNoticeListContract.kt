package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse

interface PlatformNoticeListContract {


    interface View : BaseView {
        /**
         * The distinct name lets one screen implement this alongside a View that declares plain
         * onSuccess.
         */
        fun onPlatformNoticeSuccess(response: BaseResponse<List<PlatformNoticeResponse>>)
        fun onFailure(message: String, code: Int)
        fun onError(code: Int, message: String)


    }

}
