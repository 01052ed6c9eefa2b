/*
 * Requests the red packet title through RedPacketTitleModel and hands the outcome to a
 * RedPacketTitleContract.View. requestRedPacketTitle runs checkViewAttached, shows loading and
 * subscribes to the model's stream. A successful response goes to onRedPacketTitleSuccess, an
 * unsuccessful one to onError, and a thrown error to onFailure. The subscription is then passed to
 * addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.RedPacketTitleContract
import com.obdavex.redpacket.mvp.model.RedPacketTitleModel
import java.io.Serializable

class RedPacketTitlePresenter : BasePresenter<RedPacketTitleContract.View>() {

    /**
     * 获取数据源 model
     */
    private val baseModel: RedPacketTitleModel by lazy { RedPacketTitleModel() }

    /**
     * 请求数据
     */
    fun requestRedPacketTitle(url:String,requestBody : Map<String,Serializable>) {
        checkViewAttached()
        // If rootView is null, no loading is shown, and the ?.apply blocks below deliver nothing
        // either.
        rootView?.showLoading()

        val disposable = baseModel.getRedPacketTitle(url,requestBody)
                .subscribe(
                        { baseResponse ->
                            rootView?.apply {
                                detachView()
                                when {
                                    baseResponse.isSuccess() -> onRedPacketTitleSuccess(baseResponse)
                                    else -> onError(baseResponse.status, baseResponse.message)
                                }
                            }
                        },
                        { t ->
                            rootView?.apply {
                                detachView()
                                // Kotlin evaluates arguments left to right, so errorCode is read
                                // after handleError(t) has run for this throwable.
                                onFailure(ErrorHandler.handleError(t), ErrorHandler.errorCode)
                            }
                        }
                )
        addDisposable(disposable)
    }


}
