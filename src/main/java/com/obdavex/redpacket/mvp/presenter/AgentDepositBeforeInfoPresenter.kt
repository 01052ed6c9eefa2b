/*
 * Fetches agent pre-deposit info through AgentDepositBeforeInfoModel and reports it to the
 * attached view. One load call shows loading, subscribes to the model's stream and stores the
 * subscription with addDisposable. Replies arrive in the first callback and are split on
 * isSuccess(): onSuccess or onError. Errors thrown by the stream arrive in the second callback and
 * go to onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.AgentDepositBeforeInfoContract
import com.obdavex.redpacket.mvp.model.AgentDepositBeforeInfoModel
import java.io.Serializable

/**
 * 代理充值前信息 请求 presenter 实现
 */
@Suppress("SameParameterValue")
class AgentDepositBeforeInfoPresenter : BasePresenter<AgentDepositBeforeInfoContract.View>() {


    /**
     * Built on the first load call and reused by every later call.
     */
    private val baseModel by lazy {
        AgentDepositBeforeInfoModel()
    }

    /**
     * 请求前显示loading框，在成功或者失败的回调中关闭loading框
     */
    fun loadAgentDepositBeforeInfo(url: String, map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.requestAgentDepositBeforeInfo(url, map).subscribe({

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

        addDisposable(disposable)
    }
}
