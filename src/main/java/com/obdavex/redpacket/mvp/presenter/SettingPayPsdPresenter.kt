/*
 * Presenter that submits a payment-password setting request and reports the result to a
 * ResetPsdConfirmContract view. resetSettingPayPsd runs the attach check, shows loading and
 * subscribes to the model call. A successful response goes to onResetPsdConfirmSuccess, and an
 * unsuccessful one goes to onError with its status and message. A thrown error goes to onFailure
 * with the handled message and ErrorHandler.errorCode.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.ResetPsdConfirmContract
import com.obdavex.redpacket.mvp.model.SettingPayPsdModel
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ResetPsdResponse
import io.reactivex.functions.Consumer
import java.io.Serializable

class SettingPayPsdPresenter : BasePresenter<ResetPsdConfirmContract.View>() {

    private val baseModel : SettingPayPsdModel by lazy {
        SettingPayPsdModel()
    }

    fun resetSettingPayPsd(url: String, requestBody: Map<String, Serializable>){
        checkViewAttached()
        rootView?.showLoading()

        addDisposable(baseModel.settingPayPsd(url, requestBody)
                .subscribe(Consumer<BaseResponse<ResetPsdResponse>> { baseResponse ->

                    rootView?.run {
                        // As on the thrown-error path, detachView runs before any outcome
                        // callback, and only while rootView is non-null.
                        detachView()

                        if (baseResponse.isSuccess()) {
                            onResetPsdConfirmSuccess(baseResponse)

                        } else {
                            onError(baseResponse.status, baseResponse.message)
                        }
                    }

                }, Consumer<Throwable> { throwable ->

                    rootView?.run {
                        detachView()

                        onFailure(ErrorHandler.handleError(throwable), ErrorHandler.errorCode)
                    }

                }
                ))
    }

}
