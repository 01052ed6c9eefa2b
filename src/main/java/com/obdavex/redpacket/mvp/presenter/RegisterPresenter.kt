/*
 * Submits a registration through RegisterModel and reports the outcome to a RegisterContract.View.
 * requestRegister shows loading, subscribes to the model's stream and routes each result one of
 * three ways: a successful response, an unsuccessful response or a thrown error. Unsuccessful
 * responses and thrown errors reach different view methods.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.RegisterContract
import com.obdavex.redpacket.mvp.model.RegisterModel
import java.io.Serializable

class RegisterPresenter : BasePresenter<RegisterContract.View>() {

    /**
     * 获取数据源 model
     */
    private val registerModel: RegisterModel by lazy { RegisterModel() }

    /**
     * 请求数据
     */
    fun requestRegister(url:String,requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()

        val disposable = registerModel.register(url,requestBody)
                .subscribe(
                        { baseResponse ->
                            rootView?.apply {
                                detachView()
                                when {
                                    // Unsuccessful registration responses go to onRegisterError. This is
                                    // separate from onFailure, which receives the message and code
                                    // that ErrorHandler derives from a thrown error.
                                    baseResponse.isSuccess() -> onRegisterSuccess(baseResponse)
                                    else -> onRegisterError(baseResponse.status, baseResponse.message)
                                }
                            }
                        },
                        { t ->
                            rootView?.apply {
                                detachView()
                                // Arguments are evaluated left to right, so ErrorHandler.errorCode
                                // is read only after handleError(t) has run on this throwable.
                                onFailure(ErrorHandler.handleError(t), ErrorHandler.errorCode)
                            }
                        }
                )
        addDisposable(disposable)
    }

}
