/*
 * Declares the results a BaseView gets for a web page request: the BaseResponse of WebPageResponse
 * on success, onFailure with message and state, or onWebPageError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: WebPageContract
 */
interface WebPageContract {
    interface View : BaseView {

        fun onWebPageSuccess(response: BaseResponse<WebPageResponse>)

        fun onFailure(message: String, state: Int)

        fun onWebPageError(code: Int, message: String)
    }
}
