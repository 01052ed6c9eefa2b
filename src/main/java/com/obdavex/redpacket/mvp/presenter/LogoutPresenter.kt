/*
 * Sends a logout request through LogoutModel and reports to a simple-text view, so results go to
 * onTextSuccess and onTextError instead of onSuccess and onError. The request starts only after
 * checkViewAttached and showLoading, and the subscription is registered with addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.SimpleTextContract
import com.obdavex.redpacket.mvp.model.LogoutModel
import java.io.Serializable

class LogoutPresenter : BasePresenter<SimpleTextContract.View>() {
    /**
     * Lazy, so no LogoutModel is created unless logout is called.
     */
    private val baseModel by lazy { LogoutModel() }
    fun logout(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.apply {
            showLoading()
        }
        val disposable = baseModel.requestLogout(url, map).subscribe(
            { baseResponse ->
                rootView?.apply {
                    // Results go to the receiver captured by apply, not to a fresh read of
                    // rootView.
                    detachView()
                    if (baseResponse.isSuccess()) {
                        onTextSuccess(baseResponse)
                    } else {
                        onTextError(baseResponse.status, baseResponse.message)
                    }
                }
            },
            { throwable ->
                rootView?.apply {
                    detachView()
                    // A thrown failure uses the same onTextError callback as a rejected response,
                    // with the code and message taken from ErrorHandler.
                    onTextError(ErrorHandler.handleError(throwable).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }

            }
        )
        addDisposable(disposable)
    }
}
