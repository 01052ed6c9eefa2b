/*
 * Requests a verification code through VerifyCodeModel and hands the result to the attached view.
 * loadVerifyCode shows loading, then subscribes, and addDisposable keeps the subscription. A reply
 * with isSuccess() true goes to onVerifyCodeSuccess. A false one goes to onError with its status
 * and message, and an error thrown by the stream goes to onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.VerifyCodeContract
import com.obdavex.redpacket.mvp.model.VerifyCodeModel
import java.io.Serializable

/**
 * 获取验证码 请求 presenter 实现
 */
@Suppress("SameParameterValue")
class VerifyCodePresenter : BasePresenter<VerifyCodeContract.View>() {

    private val baseModel by lazy {
        VerifyCodeModel()
    }

    /**
     * 请求前显示loading框，在成功或者失败的回调中关闭loading框
     */
    fun loadVerifyCode(url: String, requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.getVerifyCode(url, requestBody).subscribe({

            //请求成功
            baseResponse ->
            rootView?.apply {
                // apply binds the view when the callback runs, so the calls below still reach that
                // view even if detachView clears rootView.
                detachView()
                if (baseResponse.isSuccess()) {
                    onVerifyCodeSuccess(baseResponse)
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
