/*
 * Sends one request through a lazily built GameRoomModel and passes the result to the attached
 * view. fetchGameRoom checks the view, shows loading, subscribes to the model's stream and
 * registers the subscription. Either callback calls detachView before it reports a response or an
 * error.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.GameRoomContract
import com.obdavex.redpacket.mvp.model.GameRoomModel
import java.io.Serializable

class GameRoomPresenter : BasePresenter<GameRoomContract.View>() {
    /**
     * Created on the first fetchGameRoom call, then reused by later calls on this presenter.
     */
    private val baseModel by lazy { GameRoomModel() }
    fun fetchGameRoom(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.apply {
            showLoading()
        }
        val disposable = baseModel.requestGameRoom(url, map).subscribe(
            { baseResponse ->
                rootView?.apply {
                    // The calls below use the view captured by apply, not a fresh read of
                    // rootView.
                    detachView()
                    if (baseResponse.isSuccess()) {
                        onSuccess(baseResponse)
                    } else {
                        onError(baseResponse.status, baseResponse.message)
                    }
                }
            },
            { throwable ->
                rootView?.apply {
                    detachView()
                    // Kotlin evaluates the first argument first, so handleError has already run
                    // with this throwable before errorCode and errorMessage are read.
                    onError(ErrorHandler.handleError(throwable).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }

            }
        )
        addDisposable(disposable)
    }
}
