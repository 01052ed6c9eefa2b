/*
 * Presenter that uploads a contact list for an UploadContactListContract view. uploadContactList
 * runs the attach check, shows loading, and passes the url, a token and a prebuilt okhttp
 * RequestBody to the model. A successful response, whose data is an ArrayList of
 * UploadContactList, goes to onUploadContactListSuccess. Otherwise onError gets the status and
 * message, and thrown errors reach onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.UploadContactListContract
import com.obdavex.redpacket.mvp.model.UploadContactModel
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UploadContactList
import io.reactivex.functions.Consumer
import okhttp3.RequestBody
import java.util.ArrayList

class UploadContactPresenter : BasePresenter<UploadContactListContract.View>() {

    private val baseModel: UploadContactModel by lazy {
        UploadContactModel()
    }

    /**
     * params is forwarded to the model as given, and this presenter neither builds nor reads the
     * body.
     */
    fun uploadContactList(url: String,token: String, params: RequestBody) {
        checkViewAttached()
        rootView?.showLoading()

        addDisposable(baseModel.uploadContact(url,token,params)
                .subscribe(Consumer<BaseResponse<ArrayList<UploadContactList>>> { baseResponse ->

                    rootView?.run {
                        // Skipped together with the callbacks when rootView is null at result
                        // time.
                        detachView()

                        if (baseResponse.isSuccess()) {
                            onUploadContactListSuccess(baseResponse)

                        } else {
                            onError(baseResponse.status, baseResponse.message)
                        }
                    }

                }, Consumer<Throwable> { throwable ->

                    rootView?.run {
                        // detachView precedes onFailure here as well, and both are skipped when
                        // rootView is null.
                        detachView()

                        onFailure(ErrorHandler.handleError(throwable), ErrorHandler.errorCode)
                    }

                }
        ))
    }

}
