/*
 * Loads the reward list through RewardListModel and passes it to a RewardContract.View.
 * requestRewardList shows loading and subscribes to the model. Successful responses go to
 * onRewardSuccess, unsuccessful responses to onError, and thrown errors to onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.RewardContract
import com.obdavex.redpacket.mvp.model.RewardListModel
import java.io.Serializable

class RewardListPresenter : BasePresenter<RewardContract.View>() {

    /**
     * 获取数据源 model
     */
    private val baseModel: RewardListModel by lazy { RewardListModel() }

    /**
     * 请求数据
     */
    fun requestRewardList(url:String,map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()

        // The map goes to the model as it is; this presenter adds no keys and does no checks of
        // its own.
        val disposable = baseModel.getRewardList(url,map)
                .subscribe(
                        { baseResponse ->
                            rootView?.apply {
                                detachView()
                                // Only isSuccess() decides the branch; when it is false, status
                                // and message are passed on unchanged.
                                when {
                                    baseResponse.isSuccess() -> onRewardSuccess(baseResponse)
                                    else -> onError(baseResponse.status, baseResponse.message)
                                }
                            }
                        },
                        { t ->
                            rootView?.apply {
                                detachView()
                                onFailure(ErrorHandler.handleError(t), ErrorHandler.errorCode)
                            }
                        }
                )
        addDisposable(disposable)
    }

}
