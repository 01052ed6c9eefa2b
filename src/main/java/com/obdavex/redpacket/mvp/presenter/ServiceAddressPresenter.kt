/*
 * Presenter that fetches a service address for a ServiceAddressContract view. loadServiceAddress
 * runs the attach check, shows loading and subscribes to the model request, handing the
 * subscription to addDisposable. A response flagged successful goes to onServiceAddressSuccess,
 * any other response goes to onServiceAddressError with its status and message, and a thrown error
 * goes to onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.ServiceAddressContract
import com.obdavex.redpacket.mvp.model.ServiceAddressModel
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ServiceAddressResponse
import io.reactivex.functions.Consumer
import java.io.Serializable

class ServiceAddressPresenter : BasePresenter<ServiceAddressContract.View>() {

    /**
     * Built on the first loadServiceAddress call and reused by every later call on this presenter.
     */
    private val baseModel : ServiceAddressModel by lazy {
        ServiceAddressModel()
    }

    fun loadServiceAddress(url: String, map: Map<String, Serializable>){
        // Runs first, so the attach check happens before the view is asked to show loading.
        checkViewAttached()
        rootView?.showLoading()

        addDisposable(baseModel.getServiceAddress(url, map)
                .subscribe(Consumer<BaseResponse<ServiceAddressResponse>> { baseResponse ->

                    rootView?.run {
                        // If rootView is null when the result arrives, this block is skipped,
                        // detachView included.
                        detachView()

                        if (baseResponse.isSuccess()) {
                            onServiceAddressSuccess(baseResponse)

                        } else {
                            onServiceAddressError(baseResponse.status, baseResponse.message)
                        }
                    }

                },
                        Consumer<Throwable> { throwable ->

                            rootView?.run {
                                detachView()

                                // ErrorHandler.errorCode is read only after handleError(throwable)
                                // has been evaluated, because Kotlin evaluates arguments left to
                                // right.
                                onFailure(ErrorHandler.handleError(throwable), ErrorHandler.errorCode)
                            }

                        }
                ))
    }

}
