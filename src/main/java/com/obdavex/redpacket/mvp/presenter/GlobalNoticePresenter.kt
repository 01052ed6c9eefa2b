/*
 * Requests data from a lazily created GlobalNoticeModel with the given url and map, and reports
 * the result to the view. checkViewAttached and showLoading run before the request starts, and the
 * subscription is kept through addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.GlobalNoticeContract
import com.obdavex.redpacket.mvp.model.GlobalNoticeModel
import java.io.Serializable

class GlobalNoticePresenter : BasePresenter<GlobalNoticeContract.View>() {
    private val baseModel by lazy { GlobalNoticeModel() }
    fun fetchGlobalNotices(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.apply {
            showLoading()
        }
        val disposable = baseModel.requestGlobalNotice(url, map).subscribe(
            { baseResponse ->
                rootView?.apply {
                    // If rootView is null when a result arrives, the apply block is skipped, so
                    // neither detachView nor any callback runs.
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
                    onError(ErrorHandler.handleError(throwable).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }

            }
        )
        addDisposable(disposable)
    }
}
