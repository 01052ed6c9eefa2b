/*
 * Checks for an app update through CheckUpdateModel. The view sees showLoading, then onSuccess or
 * onError for each result.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.CheckUpdateContract
import com.obdavex.redpacket.mvp.model.CheckUpdateModel
import java.io.Serializable

class CheckUpdatePresenter : BasePresenter<CheckUpdateContract.View>() {

    /**
     * Created lazily, on the first requestCheckUpdate call.
     */
    private val baseModelCheck: CheckUpdateModel by lazy { CheckUpdateModel() }

    fun requestCheckUpdate(url: String, requestBody: Map<String, Serializable>) {

        checkViewAttached()
        rootView?.showLoading()
        // requestBody goes straight to the model together with url, and its values must be
        // Serializable.
        val disposable = baseModelCheck.requestCheckUpdate(url, requestBody)
                .subscribe({ baseResponse ->
                    rootView?.apply {
                        // detachView runs before the result is delivered, on both the success path
                        // and the error path.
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
                        onError(ErrorHandler.handleError(t).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                    }
                })
        addDisposable(disposable)
    }

}
