/*
 * Fetches withdrawal detail through WithdrawDetailModel and passes it to the attached view. The
 * url and map go straight to requestWithdrawDetail. A reply with isSuccess() true reaches
 * onSuccess, and a false one reaches onError with its status and message. An error from the stream
 * reaches onFailure with the handled message and ErrorHandler.errorCode.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.WithdrawDetailContract
import com.obdavex.redpacket.mvp.model.WithdrawDetailModel
import java.io.Serializable

/**
 *  提现详情 请求 presenter 实现
 */
@Suppress("SameParameterValue")
class WithdrawDetailPresenter : BasePresenter<WithdrawDetailContract.View>() {


    private val baseModel by lazy {
        WithdrawDetailModel()
    }

    /**
     * 请求前显示loading框，在成功或者失败的回调中关闭loading框
     */
    fun loadWithdrawDetail(
        url: String, map: Map<String, Serializable>
    ) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestWithdrawDetail(url, map).subscribe({

            //请求成功
            baseResponse ->
            rootView?.apply {
                // If rootView is null when the result arrives, apply does not run, so none of
                // these calls happen and the result is dropped.
                detachView()
                if (baseResponse.isSuccess()) {
                    onSuccess(baseResponse)
                } else {
                    onError(baseResponse.status, baseResponse.message)
                }
            }

        }, {

            //请求失败
            e ->
            rootView?.apply {
                detachView()
                onFailure(ErrorHandler.handleError(e), ErrorHandler.errorCode)
            }

        })

        addDisposable(disposable)
    }
}
