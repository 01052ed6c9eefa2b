/*
 * Submits an agent application with the given url and parameters and reports the outcome to the
 * view. A response flagged as successful goes to onSuccess. A rejected response, or a thrown
 * error, goes to onError with a status code and message.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.ApplyAgentContract
import com.obdavex.redpacket.mvp.model.ApplyAgentModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：申请代理
 */
class ApplyAgentPresenter : BasePresenter<ApplyAgentContract.View>() {

    private val baseModel: ApplyAgentModel by lazy { ApplyAgentModel()  }

    fun requestData(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestApplyAgent(url, map)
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
                    // let discards handleError's return value; the code and message are then read
                    // from ErrorHandler in argument order.
                    onError(ErrorHandler.handleError(it).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }
            })
        addDisposable(disposable)
    }
}
