package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.UserInfoContract
import com.obdavex.redpacket.mvp.model.UserInfoModel

/**
 * 用户信息 presenter 层实现
 */
@Suppress("SameParameterValue")
class UserInfoPresenter : BasePresenter<UserInfoContract.View>() {

    /**
     * Built on the first load call, then reused by later ones.
     */
    private val baseModel by lazy {
        UserInfoModel()
    }

    /**
     * 请求前显示loading框，在成功或者失败的回调中关闭loading框
     */
    fun loadUserInfo(
        url: String, token: String
    ) {
        checkViewAttached()
        rootView?.showLoading()
        val disposable = baseModel.getUserInfo(url, token).subscribe({

            //请求成功
            baseResponse ->
            rootView?.apply {
                detachView()
                if (baseResponse.isSuccess()) {
                    onUserInfoSuccess(baseResponse)
                } else {
                    // A reply whose isSuccess() is false still comes here, not to the error
                    // callback. Its status and message go to onUserInfoError.
                    onUserInfoError(baseResponse.status, baseResponse.message)
                }
            }

        }, {

            //请求失败
            e ->
            rootView?.apply {
                detachView()
                // Arguments evaluate left to right, so getErrorMessage(e) runs before
                // getErrorCode().
                onFailure(ErrorHandler.handleError(e), ErrorHandler.errorCode)
            }

        })

        addDisposable(disposable)
    }

}
