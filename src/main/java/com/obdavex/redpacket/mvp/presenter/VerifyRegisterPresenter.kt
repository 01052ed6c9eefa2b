/*
 * Asks, through VerifyRegisterModel, whether a user is already registered, and reports the answer
 * to the attached view. This class passes the url and request body to verifyRegister unchanged.
 * Results go one of three ways: onVerifyRegisterSuccess, onError for a reply whose isSuccess() is
 * false, or onFailure for a thrown error.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.VerifyRegisterContract
import com.obdavex.redpacket.mvp.model.VerifyRegisterModel
import java.io.Serializable

/**
 * 判断用户是否已注册 请求 presenter 实现
 */
@Suppress("SameParameterValue")
class VerifyRegisterPresenter : BasePresenter<VerifyRegisterContract.View>() {

    private val baseModel by lazy {
        VerifyRegisterModel()
    }

    /**
     * 请求前显示loading框，在成功或者失败的回调中关闭loading框
     */
    fun loadVerifyRegister(url: String, requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.verifyRegister(url, requestBody).subscribe({

            //请求成功
            baseResponse ->
            rootView?.apply {
                detachView()
                if (baseResponse.isSuccess()) {
                    onVerifyRegisterSuccess(baseResponse)
                } else {
                    onError(baseResponse.status, baseResponse.message)
                }
            }

        }, {

            //请求失败
            e ->
            rootView?.apply {
                detachView()
                // Kotlin evaluates arguments left to right, so errorCode is read after
                // handleError(e) has run.
                onFailure(ErrorHandler.handleError(e), ErrorHandler.errorCode)
            }

        })

        addDisposable(disposable)
    }
}
