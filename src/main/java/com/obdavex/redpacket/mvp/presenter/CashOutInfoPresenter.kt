/*
 * Requests cash-out information and reports it to the view. It calls showLoading first, then sends
 * the model's response to onSuccess when isSuccess() holds, and sends a failing status or a thrown
 * error to onError.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.CashOutInfoContract
import com.obdavex.redpacket.mvp.model.CashOutInfoModel
import java.io.Serializable

class CashOutInfoPresenter : BasePresenter<CashOutInfoContract.View>() {

    private val baseModel: CashOutInfoModel by lazy { CashOutInfoModel() }

    /**
     * 提现信息
     */
    fun requestCashOutInfo(url: String, map: Map<String, Serializable>) {

        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestCashOutInfo(url, map)
                .subscribe({ baseResponse ->
                    rootView?.apply {
                        detachView()
                        if (baseResponse.isSuccess()) {
                            onSuccess(baseResponse)
                        } else {
                            onError(baseResponse.status, baseResponse.message)
                        }
                    }
                }, { t ->
                    rootView?.apply {
                        detachView()
                        // handleError's result is discarded, and the code and message are read
                        // from ErrorHandler afterward. Because Kotlin evaluates arguments left to
                        // right, handleError runs before errorMessage is read.
                        onError(ErrorHandler.handleError(t).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                    }
                })
        addDisposable(disposable)
    }

}
