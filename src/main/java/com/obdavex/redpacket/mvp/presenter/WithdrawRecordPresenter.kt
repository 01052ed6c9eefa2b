/*
 * Loads the withdrawal record list through WithdrawRecordModel for the attached view.
 * loadWithdrawRecords shows loading, subscribes to requestWithdrawRecord and keeps the
 * subscription through addDisposable. Replies go to onSuccess or onError depending on isSuccess().
 * Errors thrown by the stream go to onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.WithdrawRecordContract
import com.obdavex.redpacket.mvp.model.WithdrawRecordModel
import java.io.Serializable

/**
 *  提现记录 请求 presenter 实现
 */
@Suppress("SameParameterValue")
class WithdrawRecordPresenter : BasePresenter<WithdrawRecordContract.View>() {

    /**
     * Lazy, so the model is made on the first load and reused afterwards.
     */
    private val baseModel by lazy {
        WithdrawRecordModel()
    }

    /**
     * 请求前显示loading框，在成功或者失败的回调中关闭loading框
     */
    fun loadWithdrawRecords(
        url: String, map: Map<String, Serializable>
    ) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestWithdrawRecord(url, map).subscribe({

            //请求成功
            baseResponse ->
            rootView?.apply {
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

        // Registers the subscription with the base presenter, and each load call adds a new one.
        addDisposable(disposable)
    }
}
