/*
 * Submits a login request through LoginModel and reports the result to the login view.
 * checkViewAttached and showLoading run first. The model's stream is then subscribed, and each
 * result path calls detachView before onSuccess or onError.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.LoginContract
import com.obdavex.redpacket.mvp.model.LoginModel
import java.io.Serializable

class LoginPresenter : BasePresenter<LoginContract.View>() {
    private val loginModel by lazy { LoginModel() }
    fun login(url: String, requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.apply {
            showLoading()
        }
        val disposable = loginModel.requestLogin(url, requestBody).subscribe(
            { baseResponse ->
                rootView?.apply {
                    detachView()
                    if (baseResponse.isSuccess()) {
                        onSuccess(baseResponse)
                    } else {
                        onError(baseResponse.status, baseResponse.message)
                    }
                }
            },
            { throwable ->
                rootView?.apply {
                    detachView()
                    // handleError's return value is unused; the code and message come from
                    // ErrorHandler.errorCode and errorMessage, read after handleError has run.
                    onError(ErrorHandler.handleError(throwable).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }

            }
        )
        addDisposable(disposable)
    }
}
