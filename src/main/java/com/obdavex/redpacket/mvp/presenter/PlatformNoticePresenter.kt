/*
 * Loads platform notices through PlatformNoticeModel and hands the reply to
 * PlatformNoticeContract.View. Each call to requestPlatformNotices starts its own subscription and
 * registers it with addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.PlatformNoticeContract
import com.obdavex.redpacket.mvp.model.PlatformNoticeModel
import java.io.Serializable

/**
 * function 系统公告
 */
class PlatformNoticePresenter : BasePresenter<PlatformNoticeContract.View>() {

    private val baseModel by lazy { PlatformNoticeModel() }

    fun requestPlatformNotices(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.getPlatformNotice(url, map)
            .subscribe({
                // If the view is gone when the reply comes, rootView is null and nothing runs,
                // including detachView.
                rootView?.run {
                    // run bound the view as its receiver on entry, so the callbacks below still
                    // reach that view after detachView.
                    detachView()
                    if (it.isSuccess()) {
                        onPlatformNoticeSuccess(it)
                    } else {
                        onPlatformNoticeError(it.status, it.message)
                    }
                }
            }, {
                rootView?.run {
                    // The error path detaches the same way as the reply path before calling
                    // onFailure.
                    detachView()
                    onFailure(ErrorHandler.handleError(it), ErrorHandler.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
