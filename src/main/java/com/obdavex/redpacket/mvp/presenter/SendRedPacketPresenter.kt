/*
 * Sends a red packet through SendRedPacketModel and reports the result to the generic
 * StringResultContract.View. requestSendRedPacket shows loading and subscribes. A successful
 * response goes to onResultSuccess, an unsuccessful one to onError, and a thrown error to
 * onFailure with the message and code from ErrorHandler.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.StringResultContract
import com.obdavex.redpacket.mvp.model.SendRedPacketModel
import java.io.Serializable

class SendRedPacketPresenter : BasePresenter<StringResultContract.View>() {

    /**
     * 获取数据源 model
     */
    private val baseModel: SendRedPacketModel by lazy { SendRedPacketModel() }

    /**
     * 请求数据
     */
    fun requestSendRedPacket(url:String,requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()

        // Every call makes a new subscription, so two calls give two independent subscriptions.
        val disposable = baseModel.sendRedPacket(url,requestBody)
                .subscribe(
                        { baseResponse ->
                            rootView?.apply {
                                // detachView() runs before the result is routed, as it also does
                                // in the error branch.
                                detachView()
                                when {
                                    baseResponse.isSuccess() -> onResultSuccess(baseResponse)
                                    else -> onError(baseResponse.status, baseResponse.message)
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
