/*
 * Presenter that loads third-party payment data for a ThirdPayDataContract view. loadThirdPayData
 * runs the attach check, shows loading and subscribes to the model request through addDisposable.
 * A successful BaseResponse is passed whole to onThirdPayDataSuccess, and any other goes to
 * onError with its status and message. A thrown error is turned into a message by ErrorHandler and
 * sent to onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.ThirdPayDataContract
import com.obdavex.redpacket.mvp.model.ThirdPayModel
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ThirdPayDataResponse
import io.reactivex.functions.Consumer
import java.io.Serializable

class ThirdPayPresenter : BasePresenter<ThirdPayDataContract.View>() {

    private val baseModel : ThirdPayModel by lazy {
        ThirdPayModel()
    }

    fun loadThirdPayData(url: String, map: Map<String, Serializable>){
        checkViewAttached()
        // With a null rootView, showLoading is skipped but the request below still starts.
        rootView?.showLoading()

        addDisposable(baseModel.getThirdPayData(url, map)
                .subscribe(Consumer<BaseResponse<ThirdPayDataResponse>> { baseResponse ->

                    rootView?.run {
                        // Runs only while rootView is non-null; otherwise the whole result is
                        // dropped.
                        detachView()

                        if (baseResponse.isSuccess()) {
                            onThirdPayDataSuccess(baseResponse)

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
