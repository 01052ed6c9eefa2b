/*
 * Declares View callbacks delivering an ArrayList of GroupMemberResponse nested in
 * CommonDataResponse and BaseResponse, the same shape as the group list contract.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupMemberResponse
import java.util.ArrayList

/**
 * @ClassName: GroupMemberContract
 */

interface GroupMemberContract {
    interface View : BaseView {

        fun onSuccess(response: BaseResponse<CommonDataResponse<ArrayList<GroupMemberResponse>>>)

        fun onFailure(message: String, code: Int)

        /**
         * Code precedes message here, unlike onFailure.
         */
        fun onError(code: Int, message: String)

    }
}
