/*
 * Sends the rob red packet request through RobRedPacketModel and reports the result to a
 * RobRedPacketContract.View. requestRobRedPacket runs the same steps as the other presenters:
 * checkViewAttached, showLoading, subscribe, then addDisposable. Successful responses reach
 * onRobRedPacketSuccess, unsuccessful ones reach onRobRedPacketError, and thrown errors reach
 * onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.RobRedPacketContract
import com.obdavex.redpacket.mvp.model.RobRedPacketModel
import java.io.Serializable

class RobRedPacketPresenter : BasePresenter<RobRedPacketContract.View>() {

    /**
     * Initialised lazily on the first requestRobRedPacket call and shared by all later calls on
     * this presenter.
     */
    private val baseModel: RobRedPacketModel by lazy { RobRedPacketModel() }

    /**
     * 请求数据
     */
    fun requestRobRedPacket(url:String,requestBody: Map<String, Serializable>) {
        checkViewAttached()
        // Loading is requested before subscribe is called, so it is already showing when the
        // request starts.
        rootView?.showLoading()

        val disposable = baseModel.robRedPacket(url,requestBody)
                .subscribe(
                        { baseResponse ->
                            rootView?.apply {
                                detachView()
                                when {
                                    // A rob response that is not successful goes to onRobRedPacketError with
                                    // its status and message. It is still a delivered response,
                                    // not a failure.
                                    baseResponse.isSuccess() -> onRobRedPacketSuccess(baseResponse)
                                    else -> onRobRedPacketError(baseResponse.status, baseResponse.message)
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
