/*
 * Declares View callbacks receiving an ArrayList of GameListResponse wrapped first in
 * CommonDataResponse and then in BaseResponse.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GameListResponse
import java.util.ArrayList

interface GameListContract {

    interface View : BaseView {

        fun onSuccess(response: BaseResponse<CommonDataResponse<ArrayList<GameListResponse>>>)
        fun onFailure(message: String, code: Int)

        /**
         * Code comes first here but second in onFailure, so implementers must keep the two
         * signatures distinct.
         */
        fun onError(code: Int, message: String)


    }

}
