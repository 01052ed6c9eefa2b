/*
 * Loads the system configuration for the view through ConfigInfoModel. It turns the response into
 * onSuccess or onError and registers the subscription with addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.ConfigInfoContract
import com.obdavex.redpacket.mvp.model.ConfigInfoModel
import java.io.Serializable

class ConfigInfoPresenter : BasePresenter<ConfigInfoContract.View>() {

    private val baseModel: ConfigInfoModel by lazy { ConfigInfoModel() }

    /**
     * 获取系统配置信息
     */
    fun requestConfigInfo(url: String, map: Map<String, Serializable>) {

        // Runs before any UI work or request, so the request starts only if this call returns
        // normally.
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestConfigInfo(url, map)
                .subscribe({ baseResponse ->
                    rootView?.apply {
                        detachView()
                        // isSuccess() alone picks the branch. On success the whole response
                        // object, not an extracted body, is handed to the view.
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
