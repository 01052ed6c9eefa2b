/*
 * Fetches the agent list for the view. requestData shows loading, asks the model for the list,
 * then reports success or failure through the list-specific view callbacks. The model is built on
 * first use and reused for every later call.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.AgentListContract
import com.obdavex.redpacket.mvp.model.AgentListModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：代理列表
 */
class AgentPresenter : BasePresenter<AgentListContract.View>() {

    private val baseModel: AgentListModel by lazy { AgentListModel() }

    fun requestData(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestAgentList(url, map)
            .subscribe(Consumer {
                // run captures the view as its receiver before detachView runs, so the callbacks
                // below still reach that same view instance.
                rootView?.run {
                    detachView()
                    // isSuccess on the response picks the branch; a failed response still carries
                    // the status and message that are passed on.
                    if (it!!.isSuccess()) {
                        onAgentListSuccess(it)
                    } else {
                        onAgentListError(it.status, it.message)
                    }
                }
            }, Consumer {
                rootView?.run {
                    detachView()
                    // Both server-side failures and thrown errors reach onAgentListError; thrown ones get
                    // a parsed code and default text instead of the response's status and message.
                    onAgentListError(ErrorHandler.handleError(it).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }
            })
        addDisposable(disposable)
    }
}
