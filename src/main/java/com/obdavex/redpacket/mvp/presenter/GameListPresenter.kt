package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.GameListContract
import com.obdavex.redpacket.mvp.model.GameListModel
import java.io.Serializable

class GameListPresenter : BasePresenter<GameListContract.View>() {

    /**
     * Built lazily on the first game list request.
     */
    private val baseModel: GameListModel by lazy { GameListModel() }

    /**
     * 游戏列表
     */
    fun requestGameList(url: String, map: Map<String, Serializable>) {

        checkViewAttached()
        getRootView()?.showLoading()
        val disposable = baseModel.requestGameList(url, map)
                .subscribe({ baseResponse ->
                    getRootView()?.apply {
                        // Skipped once the view is gone; loading is dismissed before either
                        // outcome.
                        dismissLoading()
                        if (baseResponse.isSuccess) {
                            onSuccess(baseResponse)
                        } else {
                            // Unsuccessful replies forward their status and message.
                            onError(baseResponse.status, baseResponse.message)
                        }
                    }
                }, { t ->
                    getRootView()?.apply {
                        dismissLoading()
                        // Thrown errors reach onError too, with a code taken from t.
                        onError(ErrorHandler.getErrorCode(t), ErrorHandler.getErrorMessage())
                    }
                })
        addDisposable(disposable)
    }

}
