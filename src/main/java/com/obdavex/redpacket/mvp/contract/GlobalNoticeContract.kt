/*
 * Defines the callbacks a global notice screen receives for getGlobalNotice's list reply.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse

interface GlobalNoticeContract {


    interface View : BaseView {
        fun onSuccess(response: BaseResponse<List<PlatformNoticeResponse>>)
        /**
         * onFailure takes the message first, while onError takes the code first.
         */
        fun onFailure(message: String, code: Int)
        fun onError(code: Int, message: String)


    }

}
