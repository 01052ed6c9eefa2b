/*
 * Loads red packet records through RedPacketRecordModel and delivers them to
 * RedPacketRecordContract.View. A success reply goes to onRedPacketRecordSuccess, a non-success
 * one to the shared onError, and a stream error to onFailure with ErrorHandler's message and code.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.RedPacketRecordContract
import com.obdavex.redpacket.mvp.model.RedPacketRecordModel
import java.io.Serializable

/**
 * function 领取红包记录 Presenter
 */
class RedPacketRecordPresenter : BasePresenter<RedPacketRecordContract.View>() {

    private val baseModel by lazy { RedPacketRecordModel() }

    fun requestRedPacketRecords(url: String, requestBody: Map<String, Serializable>) {
        checkViewAttached()
        // Loading is shown before subscribing; hiding it is left to the view's callbacks, as
        // nothing here does so.
        rootView?.showLoading()
        val disposable = baseModel.getRedPacketRecord(url, requestBody)
            .subscribe({
                rootView?.run {
                    detachView()
                    if (it.isSuccess()) {
                        onRedPacketRecordSuccess(it)
                    } else {
                        onError(it.status, it.message)
                    }
                }
            }, {
                rootView?.run {
                    detachView()
                    onFailure(ErrorHandler.handleError(it), ErrorHandler.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
