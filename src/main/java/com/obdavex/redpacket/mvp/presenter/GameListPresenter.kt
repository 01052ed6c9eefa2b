/*
 * Loads the game list from GameListModel and reports it to the view. The steps run in this order:
 * show loading, subscribe, deliver the result, register the disposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.GameListContract
import com.obdavex.redpacket.mvp.model.GameListModel
import java.io.Serializable

class GameListPresenter : BasePresenter<GameListContract.View>() {

    /**
     * Built once on first use, then reused for every later request from this presenter.
     */
    private val baseModel: GameListModel by lazy { GameListModel() }

    /**
     * 游戏列表
     */
    fun requestGameList(url: String, map: Map<String, Serializable>) {

        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestGameList(url, map)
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
                        // For a thrown error, the view gets the code and message that ErrorHandler
                        // holds after handleError(t), not values taken from t directly.
                        onError(ErrorHandler.handleError(t).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                    }
                })
        addDisposable(disposable)
    }

}
