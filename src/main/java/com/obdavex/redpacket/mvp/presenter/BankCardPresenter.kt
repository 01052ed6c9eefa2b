/*
 * Loads the bank card list and hands it to the view. Server rejections pass the response's own
 * status and message to onError. Thrown errors are first turned by ErrorHandler into a code and
 * message.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.BankCardListContract
import com.obdavex.redpacket.mvp.model.BankCardListModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：银行卡列表
 */
class BankCardPresenter : BasePresenter<BankCardListContract.View>() {

    private val baseModel: BankCardListModel by lazy { BankCardListModel()  }

    fun requestData(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        // No step in this method hides the loading indicator, so clearing it is left to the view
        // callbacks.
        rootView?.showLoading()
        val disposable = baseModel.requestBankCardList(url, map)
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
        addDisposable(disposable)
    }
}
