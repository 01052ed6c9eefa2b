/*
 * Sends an add-bank-card request through AddBankCardModel and routes the reply to the attached
 * BankCardContract.View. requestAddBankCard shows loading and subscribes, then sends a success
 * reply, a non-success status or a thrown error to three different view callbacks.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.BankCardContract
import com.obdavex.redpacket.mvp.model.AddBankCardModel
import java.io.Serializable

/**
 * function 添加绑定银行卡 Presenter
 */
class AddBankCardPresenter : BasePresenter<BankCardContract.View>() {

    /**
     * Built on the first request, not when the presenter is created.
     */
    private val baseModel by lazy { AddBankCardModel() }

    fun requestAddBankCard(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.addBankCard(url, map)
            .subscribe({
                // Inside run, it is still the reply, because run binds the view as this.
                rootView?.run {
                    detachView()
                    if (it.isSuccess()) {
                        onAddBankCardSuccess(it)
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
