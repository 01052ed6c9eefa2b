/*
 * Fetches group members through GroupMemberModel, passing url and requestBody straight through,
 * and routes the reply to the view. baseResponse.isSuccess() decides success. A response that
 * fails that check is reported with its own status and message. A thrown failure is reported with
 * values taken from ErrorHandler.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.GroupMemberContract
import com.obdavex.redpacket.mvp.model.GroupMemberModel
import java.io.Serializable

class GroupMemberPresenter : BasePresenter<GroupMemberContract.View>() {
    private val baseModel by lazy { GroupMemberModel() }

    /**
     * des: 群成员请求
     * */
    fun fetchGroupMembers(url: String, requestBody: Map<String, Serializable>) {
        checkViewAttached()
        rootView?.apply {
            showLoading()
        }
        val disposable = baseModel.requestGroupMember(url, requestBody).subscribe(
            { baseResponse ->
                rootView?.apply {
                    // The callbacks after this reach the view captured by apply, not whatever
                    // rootView holds now.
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
        // The subscription is registered only after subscribe returns, so a stream that emits
        // synchronously may already have reached the view by this point.
        addDisposable(disposable)
    }
}
