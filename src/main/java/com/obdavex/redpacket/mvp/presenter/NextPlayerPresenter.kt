/*
 * Asks NextPlayerModel for the next player with a url and parameter map and routes the answer to
 * the view. The presenter checks the view, shows loading, subscribes and keeps the disposable.
 * Each path calls detachView before onSuccess or onError.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.NextPlayerContract
import com.obdavex.redpacket.mvp.model.NextPlayerModel
import java.io.Serializable

class NextPlayerPresenter : BasePresenter<NextPlayerContract.View>() {
    /**
     * Built once, on the first fetchNextPlayer call.
     */
    private val baseModel by lazy { NextPlayerModel() }
    fun fetchNextPlayer(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.apply {
            showLoading()
        }
        val disposable =
            baseModel.fetchNextPlayer(url, map).subscribe({ baseResponse ->
                rootView?.apply {
                    // Later calls use the view captured by apply, not a fresh read of rootView.
                    detachView()
                    if (baseResponse.isSuccess()) {
                        onSuccess(baseResponse)
                    } else {
                        onError(baseResponse.status, baseResponse.message)
                    }
                }
            }, { throwable ->
                rootView?.apply {
                    // Skipped entirely when rootView is null at the time of failure, so no error
                    // reaches any view.
                    detachView()
                    onError(ErrorHandler.handleError(throwable).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }
            })
        addDisposable(disposable)
    }
}
