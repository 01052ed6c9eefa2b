/*
 * Presenter that runs the underLineDeposit model request for an UnderLineDepositContract view.
 * loadUnderLineDeposit runs the attach check, shows loading and registers the subscription with
 * addDisposable. Each outcome first calls detachView and then exactly one callback:
 * onUnderLineDepositSuccess for a successful response, onError with status and message for an
 * unsuccessful one, and onFailure for a thrown error.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.UnderLineDepositContract
import com.obdavex.redpacket.mvp.model.UnderLineDepositModel
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineDepositResponse
import io.reactivex.functions.Consumer
import java.io.Serializable

class UnderLineDepositPresenter : BasePresenter<UnderLineDepositContract.View>() {

    /**
     * Created on first use and shared by all later loadUnderLineDeposit calls on this presenter.
     */
    private val baseModel: UnderLineDepositModel by lazy {
        UnderLineDepositModel()
    }

    fun loadUnderLineDeposit(url: String, map: Map<String,Serializable>){
        checkViewAttached()
        rootView?.showLoading()

        addDisposable(baseModel.underLineDeposit(url, map)
                .subscribe (Consumer<BaseResponse<UnderLineDepositResponse>> { baseResponse ->

                    rootView?.run {
                        // Skipped together with the callbacks when rootView is null at result
                        // time.
                        detachView()

                        if (baseResponse.isSuccess()) {
                            onUnderLineDepositSuccess(baseResponse)

                        } else {
                            onError(baseResponse.status, baseResponse.message)
                        }
                    }

                    }, Consumer<Throwable> { throwable ->

                    rootView?.run {
                        detachView()

                        // handleError(throwable) is evaluated before ErrorHandler.errorCode is
                        // read, following Kotlin's left-to-right argument order.
                        onFailure(ErrorHandler.handleError(throwable), ErrorHandler.errorCode)
                    }

                }

                ))
    }


}
