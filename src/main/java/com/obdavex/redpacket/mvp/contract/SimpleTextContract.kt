/*
 * Declares View callbacks for a request whose success payload is a plain String in BaseResponse,
 * with prefixed success and error method names.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse

interface SimpleTextContract {


    interface View : BaseView {
        fun onTextSuccess(response: BaseResponse<String>)
        fun onFailure(message: String, code: Int)
        fun onTextError(code: Int, message: String)


    }

}
