/*
 * Fetches the platform bank list through PlatformBankModel with the given url and parameter map,
 * and passes the reply to PlatformBankContract.View.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.PlatformBankContract
import com.obdavex.redpacket.mvp.model.PlatformBankModel
import java.io.Serializable

/**
 * function 平台银行卡 Presenter
 */
class PlatformBankPresenter : BasePresenter<PlatformBankContract.View>() {

    private val baseModel by lazy { PlatformBankModel() }

    fun requestPlatformBanks(url: String, map: Map<String, Serializable>) {
        // Runs before showLoading, so the view check comes ahead of any view call.
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.getPlatformBankList(url, map)
            .subscribe({
                rootView?.run {
                    detachView()
                    if (it.isSuccess()) {
                        onPlatformBankSuccess(it)
                    } else {
                        onError(it.status, it.message)
                    }
                }
            }, {
                rootView?.run {
                    detachView()
                    // Kotlin evaluates arguments left to right, so errorCode is read only after
                    // handleError(it) has run for this throwable.
                    onFailure(ErrorHandler.handleError(it), ErrorHandler.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
