package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.BannerAdvContract
import com.obdavex.redpacket.mvp.model.BannerAdvModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：轮播图
 */
class BannerAdvPresenter : BasePresenter<BannerAdvContract.View>() {

    private val baseModel: BannerAdvModel by lazy { BannerAdvModel()  }

    fun requestData(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestBannerAdv(url, map)
            .subscribe(Consumer {
                rootView?.run {
                    detachView()
                    if (it!!.isSuccess()) {
                        // Successful responses go to onBannerAdvSuccess rather than the plain onSuccess
                        // name.
                        onBannerAdvSuccess(it)
                    } else {
                        // Server failures go to onBannerAdvError, but thrown errors go to onRequestError
                        // below, so the view can handle the two cases separately.
                        onBannerAdvError(it.status, it.message)
                    }
                }
            }, Consumer {
                rootView?.run {
                    detachView()
                    // The code comes from the throwable and the message is the default, since no
                    // response exists.
                    onRequestError(ErrorHandler.handleError(it).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }
            })
        addDisposable(disposable)
    }
}
