/*
 * Loads web page data through WebPageModel and delivers it to the attached view. loadWebPage shows
 * loading before it subscribes, then registers the subscription with addDisposable. Successful
 * replies go to onWebPageSuccess, and errors raised by the stream go to onFailure with the handled
 * message and ErrorHandler.errorCode.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.WebPageContract
import com.obdavex.redpacket.mvp.model.WebPageModel
import java.io.Serializable

/**
 * 网页 请求 presenter 实现
 */
@Suppress("SameParameterValue")
class WebPagePresenter : BasePresenter<WebPageContract.View>() {

    private val baseModel by lazy {
        WebPageModel()
    }

    /**
     * 请求前显示loading框，在成功或者失败的回调中关闭loading框
     */
    fun loadWebPage(url: String, map: Map<String, Serializable>) {
        // This runs before showLoading, so the base presenter's check happens before any call on
        // the view.
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.getWebPage(url, map).subscribe({

            //请求成功
            baseResponse ->
            rootView?.apply {
                detachView()
                if (baseResponse.isSuccess()) {
                    onWebPageSuccess(baseResponse)
                } else {
                    // Non-success replies report through onWebPageError, with the status and message
                    // from the reply.
                    onWebPageError(baseResponse.status, baseResponse.message)
                }
            }

        }, {

            //请求失败
            e ->
            rootView?.apply {
                // On both the success path and the failure path, detachView runs before the result
                // is delivered.
                detachView()
                onFailure(ErrorHandler.handleError(e), ErrorHandler.errorCode)
            }

        })

        addDisposable(disposable)
    }
}
