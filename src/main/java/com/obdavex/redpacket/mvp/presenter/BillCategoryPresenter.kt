/*
 * Fetches bill categories and delivers them to the view through onBillCategorySuccess or
 * onBillCategoryError. Every call shares the same lazy model, and each subscription is registered
 * with addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.BillCategoryContract
import com.obdavex.redpacket.mvp.model.BillCategoryModel
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * description：账单分类
 */
class BillCategoryPresenter : BasePresenter<BillCategoryContract.View>() {

    private val baseModel: BillCategoryModel by lazy { BillCategoryModel()  }

    /**
     * Unlike most presenters here, this one requires the parameters as a HashMap, so a read-only
     * Map cannot be passed without copying it first.
     */
    fun requestData(url: String, map: HashMap<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestBillCategory(url, map)
            .subscribe(Consumer {
                rootView?.run {
                    detachView()
                    if (it!!.isSuccess()) {
                        onBillCategorySuccess(it)
                    } else {
                        // onBillCategoryError receives both server rejections and thrown errors; only the
                        // source of the code and message differs.
                        onBillCategoryError(it.status, it.message)
                    }
                }
            }, Consumer {
                rootView?.run {
                    detachView()
                    // handleError runs as the first argument, so errorMessage, read second,
                    // already reflects this throwable.
                    onBillCategoryError(ErrorHandler.handleError(it).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }
            })
        addDisposable(disposable)
    }
}
