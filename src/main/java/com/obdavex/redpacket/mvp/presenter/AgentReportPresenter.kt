/*
 * Requests agent report data and forwards the result to the view, in the same order as the other
 * presenters here: show loading, subscribe, detach, then call back.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.AgentReportContract
import com.obdavex.redpacket.mvp.model.AgentReportModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：代理报表
 */
class AgentReportPresenter : BasePresenter<AgentReportContract.View>() {

    /**
     * Created lazily on the first requestData call; that one model then serves every later request
     * from this presenter.
     */
    private val baseModel: AgentReportModel by lazy { AgentReportModel()  }

    fun requestData(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestAgentReport(url, map)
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
                    onError(ErrorHandler.handleError(it).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }
            })
        // The Disposable returned by subscribe is the only handle for cancelling this request, so
        // it is kept through addDisposable.
        addDisposable(disposable)
    }
}
