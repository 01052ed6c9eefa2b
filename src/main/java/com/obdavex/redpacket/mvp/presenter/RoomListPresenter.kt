/*
 * Loads the room list through RoomListModel and passes it to a RoomContract.View. requestRoomList
 * shows loading, subscribes to the model's stream and routes the result. A successful response
 * goes to onRoomSuccess, an unsuccessful one to onError with its status and message, and a thrown
 * error to onFailure. The subscription is kept through addDisposable.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.RoomContract
import com.obdavex.redpacket.mvp.model.RoomListModel
import java.io.Serializable

class RoomListPresenter : BasePresenter<RoomContract.View>() {

    private val baseModel: RoomListModel by lazy { RoomListModel() }

    /**
     * 请求数据
     */
    fun requestRoomList(url:String,map: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.showLoading()

        val disposable = baseModel.getRoomList(url,map)
                .subscribe(
                        { baseResponse ->
                            rootView?.apply {
                                detachView()
                                when {
                                    // Success is decided by baseResponse.isSuccess(), not by the
                                    // call completing. A completed call with a failing status goes
                                    // to onError.
                                    baseResponse.isSuccess() -> onRoomSuccess(baseResponse)
                                    else -> onError(baseResponse.status, baseResponse.message)
                                }
                            }
                        },
                        { t ->
                            rootView?.apply {
                                // Unlike the response branch, this path has no status from the
                                // server, so both the message and the code come from ErrorHandler.
                                detachView()
                                onFailure(ErrorHandler.handleError(t), ErrorHandler.errorCode)
                            }
                        }
                )
        addDisposable(disposable)
    }

}
