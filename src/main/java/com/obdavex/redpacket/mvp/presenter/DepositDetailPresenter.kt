/*
 * Loads one deposit record's details from DepositDetailModel and feeds the response to the view.
 * It uses the same loading, success and error flow as the other presenters here.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.DepositDetailContract
import com.obdavex.redpacket.mvp.model.DepositDetailModel
import java.io.Serializable

class DepositDetailPresenter : BasePresenter<DepositDetailContract.View>() {

    private val baseModel: DepositDetailModel by lazy { DepositDetailModel() }

    /**
     * 充值记录详情
     */
    fun requestDepositDetail(url: String, map: Map<String, Serializable>) {

        checkViewAttached()
        rootView?.showLoading()
        // url and map go straight to the model, and the presenter adds no parameters of its own.
        val disposable = baseModel.requestDepositDetail(url, map)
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
                        // Both error sources report through the same onError signature, with the
                        // thrown error mapped to a code by ErrorHandler.
                        onError(ErrorHandler.handleError(t).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                    }
                })
        addDisposable(disposable)
    }

}
