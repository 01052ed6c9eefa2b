/*
 * Declares View callbacks that deliver an ArrayList of GroupResponse inside CommonDataResponse
 * inside BaseResponse, plus message-and-code callbacks.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupResponse
import java.util.ArrayList

/**
 * @ClassName: GroupContract
 */

interface GroupContract {

    interface View : BaseView {

        fun onSuccess(response: BaseResponse<CommonDataResponse<ArrayList<GroupResponse>>>)

        /**
         * Message first, code second; onError below takes them the other way round.
         */
        fun onFailure(message: String, code: Int)

        fun onError(code: Int, message: String)

    }
}
