/*
 * Uploads one multipart file part with a token through OssUploadModel and reports the outcome to
 * OssUploadContract.View. The reply is split on isSuccess into upload success or upload error,
 * while a stream error goes to onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.OssUploadContract
import com.obdavex.redpacket.mvp.model.OssUploadModel
import okhttp3.MultipartBody

/**
 * function 上传oss
 */
class OssUploadPresenter : BasePresenter<OssUploadContract.View>() {

    private val baseModel by lazy { OssUploadModel() }

    fun uploadOss(url: String, token: String, file: MultipartBody.Part) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.uploadFile(url, token, file)
            .subscribe({
                rootView?.run {
                    detachView()
                    // A reply with isSuccess false is not thrown; its status and message go to
                    // onOssUploadError instead of onFailure.
                    if (it.isSuccess()) {
                        onOssUploadSuccess(it)
                    } else {
                        onOssUploadError(it.status, it.message)
                    }
                }
            }, {
                rootView?.run {
                    detachView()
                    onFailure(ErrorHandler.handleError(it), ErrorHandler.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
