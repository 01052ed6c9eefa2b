/*
 * Declares the results a BaseView gets for an OSS upload: the BaseResponse of OssUploadResponse on
 * success, onFailure with message and state, or onOssUploadError with code and message.
 */
package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.OssUploadResponse

/**
 * Package: com.obdavex.redpacket.mvp.contract
 * FileName: OssUploadContract
 */
interface OssUploadContract {
    interface View : BaseView {

        fun onOssUploadSuccess(response: BaseResponse<OssUploadResponse>)

        fun onFailure(message: String, state: Int)

        fun onOssUploadError(code: Int, message: String)
    }
}
