/*
 * Fetches a red packet's detail through RedPacketDetailModel and feeds it to
 * RobRedPacketLogContract.View, so the detail reply reuses the onRobRedPacketLog success and error
 * callbacks.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.RobRedPacketLogContract
import com.obdavex.redpacket.mvp.model.RedPacketDetailModel
import java.io.Serializable

/**
 * function 红包详情 Presenter
 */
class RedPacketDetailPresenter : BasePresenter<RobRedPacketLogContract.View>() {

    private val baseModel by lazy { RedPacketDetailModel() }

    fun requestRedPacketDetail(url: String, requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        // requestBody is the same key-to-Serializable map the other presenters call map; it is
        // passed straight to the model.
        val disposable = baseModel.getRedPacketDetail(url, requestBody)
            .subscribe({
                rootView?.run {
                    detachView()
                    if (it.isSuccess()) {
                        onRobRedPacketLogSuccess(it)
                    } else {
                        onRobRedPacketLogError(it.status, it.message)
                    }
                }
            }, {
                rootView?.run {
                    detachView()
                    onFailure(ErrorHandler.handleError(it), ErrorHandler.errorCode)
                }
            })
        // Registering the subscription with the base presenter is the only reference to it kept
        // here.
        addDisposable(disposable)
    }
}
