/*
 * Submits a cash-out request through CashOutModel and passes the outcome to the view. The
 * subscription is registered through addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.CashOutContract
import com.obdavex.redpacket.mvp.model.CashOutModel
import java.io.Serializable

class CashOutPresenter : BasePresenter<CashOutContract.View>() {

    private val baseModel: CashOutModel by lazy { CashOutModel() }

    fun requestCashOut(url: String, map: Map<String, Serializable>) {

        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestCashOut(url, map)
                .subscribe({ baseResponse ->
                    rootView?.apply {
                        detachView()
                        if (baseResponse.isSuccess()) {
                            onSuccess(baseResponse)
                        } else {
                            // A non-success response reuses onError with the server's own status
                            // and message.
                            onError(baseResponse.status, baseResponse.message)
                        }
                    }
                }, { t ->
                    rootView?.apply {
                        detachView()
                        onError(ErrorHandler.handleError(t).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                    }
                })
        addDisposable(disposable)
    }

}
