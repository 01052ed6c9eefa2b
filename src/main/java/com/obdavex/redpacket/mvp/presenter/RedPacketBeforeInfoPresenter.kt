/*
 * Requests a red packet's info through RedPacketBeforeInfoModel and reports it to
 * RedPacketContract.View, choosing onRedPacketSuccess, onRedPacketError or onFailure by how the
 * stream ends.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.RedPacketContract
import com.obdavex.redpacket.mvp.model.RedPacketBeforeInfoModel
import java.io.Serializable

/**
 * function 查看红包信息 Presenter
 */
class RedPacketBeforeInfoPresenter : BasePresenter<RedPacketContract.View>() {

    /**
     * lazy in its default mode builds one model, which every later request of this presenter
     * shares.
     */
    private val baseModel by lazy { RedPacketBeforeInfoModel() }

    fun requestRedPacketBeforeInfo(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.getRedPacketBeforeInfo(url, map)
            .subscribe({
                rootView?.run {
                    detachView()
                    if (it.isSuccess()) {
                        onRedPacketSuccess(it)
                    } else {
                        // For example, a reply whose isSuccess is false lands here with its own
                        // status and message, not through ErrorHandler.
                        onRedPacketError(it.status, it.message)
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
