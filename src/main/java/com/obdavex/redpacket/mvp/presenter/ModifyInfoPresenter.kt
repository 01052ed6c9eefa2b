/*
 * Sends the requestBody map to ModifyInfoModel at the given url and reports back to the view.
 * Loading is shown before the request. Whichever callback fires calls detachView before it passes
 * on the result, and the presenter keeps the disposable through addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.ModifyInfoContract
import com.obdavex.redpacket.mvp.model.ModifyInfoModel
import java.io.Serializable

class ModifyInfoPresenter : BasePresenter<ModifyInfoContract.View>() {
    private val baseModel by lazy { ModifyInfoModel() }
    /**
     * The outcome goes to onSuccess, or to onError for a rejected response or a thrown failure.
     */
    fun modifyInfo(url: String, requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.apply {
            showLoading()
        }
        val disposable = baseModel.requestModifyInfo(url, requestBody).subscribe(
            { baseResponse ->
                rootView?.apply {
                    // Called in both result paths before the view is told the outcome.
                    detachView()
                    if (baseResponse.isSuccess()) {
                        onSuccess(baseResponse)
                    } else {
                        // a rejected request reports the server's status and message
                        onError(baseResponse.status, baseResponse.message)
                    }
                }
            },
            { throwable ->
                rootView?.apply {
                    detachView()
                    // ErrorHandler.handleError runs before errorCode and errorMessage are read,
                    // because Kotlin evaluates the arguments in order.
                    onError(ErrorHandler.handleError(throwable).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }

            }
        )
        addDisposable(disposable)
    }
}
