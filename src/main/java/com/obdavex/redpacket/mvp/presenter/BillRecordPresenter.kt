/*
 * Loads fund records for the view. isSuccess sends each response to onSuccess or onError, while
 * exceptions from the stream go to onFailure instead. The model is created lazily and reused by
 * later calls.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.BillRecordContract
import com.obdavex.redpacket.mvp.model.BillRecordModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：资金记录
 */
class BillRecordPresenter : BasePresenter<BillRecordContract.View>() {

    private val baseModel: BillRecordModel by lazy { BillRecordModel() }

    fun requestData(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestBillRecord(url, map)
            .subscribe(Consumer {
                rootView?.run {
                    detachView()
                    if (it!!.isSuccess()) {
                        onSuccess(it)
                    } else {
                        onError(it.status, it.message)
                    }
                }
            }, Consumer {
                rootView?.run {
                    detachView()
                    // Thrown errors go to a separate callback, onFailure, with the handled message
                    // and its code, so the view can tell them apart.
                    onFailure(ErrorHandler.handleError(it), ErrorHandler.errorCode)
                }
            })
        addDisposable(disposable)
    }
}
