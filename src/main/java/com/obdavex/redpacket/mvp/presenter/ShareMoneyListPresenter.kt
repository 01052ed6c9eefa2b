/*
 * Presenter that loads a share-money list into a ShareMoneyListContract view. loadShareMoneyList
 * runs the attach check, shows loading and hands the model subscription to addDisposable. The
 * payload is a CommonDataResponse wrapping an ArrayList of ShareMoneyListResponse entries, and a
 * successful response is passed whole to onShareMoneyListSuccess. Otherwise onError gets the
 * status and message, and a thrown error reaches onFailure.
 */
package com.obdavex.redpacket.mvp.presenter

import com.obdavex.redpacket.api.error.ErrorHandler
import com.obdavex.redpacket.base.BasePresenter
import com.obdavex.redpacket.mvp.contract.ShareMoneyListContract
import com.obdavex.redpacket.mvp.model.ShareMoneyListModel
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.ShareMoneyListResponse
import io.reactivex.functions.Consumer
import java.io.Serializable
import java.util.ArrayList

class ShareMoneyListPresenter : BasePresenter<ShareMoneyListContract.View>() {

    /**
     * Created lazily on the first loadShareMoneyList call, after which one model serves every
     * later call.
     */
    private val baseModel : ShareMoneyListModel by lazy {
        ShareMoneyListModel()
    }

    fun loadShareMoneyList(url: String, map: Map<String, Serializable>){
        checkViewAttached()
        rootView?.showLoading()

        addDisposable(baseModel.getShareMoneyList(url, map)
                .subscribe(Consumer<BaseResponse<CommonDataResponse<ArrayList<ShareMoneyListResponse>>>> { baseResponse ->

                    rootView?.run {
                        // Hidden before either callback, so the view acts without a lingering
                        // indicator; skipped when rootView is null.
                        detachView()

                        if (baseResponse.isSuccess()) {
                            onShareMoneyListSuccess(baseResponse)

                        } else {
                            onError(baseResponse.status, baseResponse.message)
                        }
                    }

                }, Consumer<Throwable> { throwable ->

                    rootView?.run {
                        // The error path follows the same order as the result path: detachView
                        // first, then onFailure, both skipped if rootView is null.
                        detachView()

                        onFailure(ErrorHandler.handleError(throwable), ErrorHandler.errorCode)
                    }

        }
        ))
    }

}
