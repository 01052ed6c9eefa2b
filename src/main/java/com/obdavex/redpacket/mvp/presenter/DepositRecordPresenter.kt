/*
 * Fetches the deposit record list through DepositRecordModel and passes the outcome to the view.
 * The public method is requestDepositRecords, while the model call it makes is
 * requestDepositRecord.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.DepositRecordContract
import com.obdavex.redpacket.mvp.model.DepositRecordModel
import java.io.Serializable

class DepositRecordPresenter : BasePresenter<DepositRecordContract.View>() {

    private val baseModel: DepositRecordModel by lazy { DepositRecordModel() }

    /**
     * 充值记录
     */
    fun requestDepositRecords(url: String, map: Map<String, Serializable>) {

        checkViewAttached()
        // showLoading is reached only after checkViewAttached returns, and it is skipped if
        // rootView is null.
        rootView?.showLoading()
        val disposable = baseModel.requestDepositRecord(url, map)
                .subscribe({ baseResponse ->
                    rootView?.apply {
                        detachView()
                        if (baseResponse.isSuccess()) {
                            onSuccess(baseResponse)
                        } else {
                            // The server's status and message pass through as they are.
                            onError(baseResponse.status, baseResponse.message)
                        }
                    }
                }, { t ->
                    rootView?.apply {
                        detachView()
                        onError(ErrorHandler.handleError(t).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                    }
                })
        // Each call registers its own subscription, and earlier ones from repeated calls are not
        // cancelled here.
        addDisposable(disposable)
    }

}
