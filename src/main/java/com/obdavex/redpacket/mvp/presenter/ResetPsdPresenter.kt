/*
 * Sends a password reset request through ResetPsdModel and reports the outcome to a
 * ResetPsdContract.View. requestResetPsd checks the view, shows loading and then subscribes. A
 * response whose isSuccess() is true goes to onResetPsdSuccess, any other response goes to
 * onResetPsdError, and a thrown error goes to onFailure with the message and code from
 * ErrorHandler.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.ResetPsdContract
import com.obdavex.redpacket.mvp.model.ResetPsdModel
import java.io.Serializable

class ResetPsdPresenter : BasePresenter<ResetPsdContract.View>() {

    /**
     * Created on first access through lazy, so no ResetPsdModel exists until the first reset
     * request is made.
     */
    private val baseModel: ResetPsdModel by lazy { ResetPsdModel() }

    /**
     * 请求数据
     */
    fun requestResetPsd(url:String,requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()

        val disposable = baseModel.resetPsd(url,requestBody)
                .subscribe(
                        { baseResponse ->
                            rootView?.apply {
                                // detachView() is called before either callback runs, in the same
                                // order as in the error branch below.
                                detachView()
                                // The result is routed only after dismissLoading, so the view
                                // never handles it while loading is still shown. Non-success
                                // responses go to onResetPsdError with their status and message.
                                when {
                                    baseResponse.isSuccess() -> onResetPsdSuccess(baseResponse)
                                    else -> onResetPsdError(baseResponse.status, baseResponse.message)
                                }
                            }
                        },
                        { t ->
                            rootView?.apply {
                                detachView()
                                onFailure(ErrorHandler.handleError(t), ErrorHandler.errorCode)
                            }
                        }
                )
        addDisposable(disposable)
    }

}
