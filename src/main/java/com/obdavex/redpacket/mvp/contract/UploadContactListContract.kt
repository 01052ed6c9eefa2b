/*
 * Declares the results a BaseView gets after uploading contacts: an ArrayList of UploadContactList
 * inside BaseResponse on success, onFailure with message and state, or onError with code and
 * message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UploadContactList

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: UploadContactListContract
 */
interface UploadContactListContract {
    interface View : BaseView {

        fun onUploadContactListSuccess(response: BaseResponse<ArrayList<UploadContactList>>)

        fun onFailure(message: String, state: Int)

        fun onError(code: Int, message: String)
    }
}
