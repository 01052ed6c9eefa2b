/*
 * Presenter that runs the underLineVerify model request for an UnderLineVerifyContract view.
 * verifyUnderLine runs the attach check, shows loading and hands the subscription to
 * addDisposable. A successful response goes to onUnderLineVerifySuccess, while an unsuccessful one
 * goes to onErrorWithCode, which also receives an id drawn from the response data. A thrown error
 * is routed to onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.UnderLineVerifyContract
import com.obdavex.redpacket.mvp.model.UnderLineVerifyModel
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineVerifyResponse
import io.reactivex.functions.Consumer
import java.io.Serializable

class UnderLineVerifyPresenter : BasePresenter<UnderLineVerifyContract.View>() {

    /**
     * Lazily created on the first verifyUnderLine call and then reused.
     */
    private val baseModel : UnderLineVerifyModel by lazy {
        UnderLineVerifyModel()
    }

    fun verifyUnderLine(url: String, map: Map<String, Serializable>){
        checkViewAttached()
        rootView?.showLoading()

        addDisposable(baseModel.underLineVerify(url, map)
                .subscribe(Consumer<BaseResponse<UnderLineVerifyResponse>> { baseResponse ->

                    rootView?.run {
                        // Skipped together with the callbacks when rootView is null at result
                        // time.
                        detachView()

                        if (baseResponse.isSuccess()) {
                            onUnderLineVerifySuccess(baseResponse)

                        } else {

                            // The extra code comes from the response data: null data gives 0,
                            // while data whose id is 7 gives 7.
                            onErrorWithCode(baseResponse.status, baseResponse.message, if (baseResponse.data == null) 0 else baseResponse.data!!.id)
                        }
                    }

                },Consumer<Throwable> { throwable ->

                    rootView?.run {
                        detachView()

                        onFailure(ErrorHandler.handleError(throwable), ErrorHandler.errorCode)
                    }

                }
                ))

    }

}
