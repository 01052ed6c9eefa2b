/*
 * Sends one agent deposit request through a lazily created model and passes the answer to the
 * view. Each call shows loading if a view is present and subscribes to the model's stream. On
 * either outcome it calls detachView before the result callback, and the subscription is then
 * registered with addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.AgentDepositContract
import com.obdavex.redpacket.mvp.model.AgentDepositModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：代理存款
 */
class AgentDepositPresenter : BasePresenter<AgentDepositContract.View>() {

    private val baseModel: AgentDepositModel by lazy { AgentDepositModel() }

    fun requestData(url: String, requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestAgentDeposit(url, requestBody)
            .subscribe(Consumer {
                rootView?.run {
                    detachView()
                    if (it!!.isSuccess()) {
                        onSuccess(it)
                    } else {
                        onError(it.status, it.message)
                    }
                }
            }, Consumer {
                rootView?.run {
                    detachView()
                    // Both arguments come from ErrorHandler. handleError runs first, as the left
                    // argument, so the code and the message read after it come from this
                    // throwable.
                    onError(ErrorHandler.handleError(it).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }
            })
        addDisposable(disposable)
    }
}
