package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.AgentListContract
import com.obdavex.redpacket.mvp.model.AgentModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：代理列表
 */
class AgentPresenter : BasePresenter<AgentListContract.View2>() {

    /**
     * Built lazily, so no model exists until requestData is first called.
     */
    private val baseModel: AgentModel by lazy { AgentModel() }

    fun requestData(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestAgentList(url, map)
            .subscribe(Consumer {
                rootView?.run {
                    dismissLoading()
                    if (it!!.isSuccess()) {
                        onAgentListSuccess(it)
                    } else {
                        onError2(it.getStatus(), it.getMessage())
                    }
                }
            }, Consumer {
                rootView?.run {
                    dismissLoading()
                    // Both server-side failures and thrown errors reach onError2; thrown ones get
                    // a parsed code and default text instead of the response's status and message.
                    onError2(ErrorHandler.parseCode(it), ErrorHandler.defaultMessage())
                }
            })
        // Handed to the base presenter, which keeps this subscription along with its others.
        addDisposable(disposable)
    }
}
