/*
 * Loads a list through GroupListModel for the given url and query map and hands it to the group
 * view. The presenter shows loading, subscribes and stores the disposable. On success the whole
 * response goes to onSuccess; otherwise its status and message go to onError, always after
 * detachView.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.GroupContract
import com.obdavex.redpacket.mvp.model.GroupListModel
import java.io.Serializable

class GroupListPresenter : BasePresenter<GroupContract.View>() {
    private val baseModel by lazy { GroupListModel() }

    /**
     * des: 请求群列表
     * */
    fun fetchGroupList(url: String, map: Map<String, Serializable>) {
        // Runs before showLoading, so the view check comes before any change to the view or any
        // request.
        checkViewAttached()
        rootView?.apply {
            showLoading()
        }
        val disposable = baseModel.requestGroupList(url, map).subscribe(
            { baseResponse ->
                rootView?.apply {
                    // The outcome below goes to the view captured by apply, not to a new lookup of
                    // rootView.
                    detachView()
                    if (baseResponse.isSuccess()) {
                        onSuccess(baseResponse)
                    } else {
                        onError(baseResponse.status, baseResponse.message)
                    }
                }
            },
            { throwable ->
                rootView?.apply {
                    detachView()
                    onError(ErrorHandler.handleError(throwable).let { ErrorHandler.errorCode }, ErrorHandler.errorMessage)
                }

            }
        )
        addDisposable(disposable)
    }
}
