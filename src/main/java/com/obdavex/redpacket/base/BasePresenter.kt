/*
 * Holds a view of type T from attachView until detachView and collects Rx disposables so that
 * detachView disposes them together. checkViewAttached lets callers fail early before using
 * rootView. The CompositeDisposable is not replaced after disposal, so anything added later is
 * disposed at once.
 */
package com.obdavex.redpacket.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<T : BaseView> {

    var rootView: T? = null
        private set

    private var disposables: CompositeDisposable = CompositeDisposable()

    open fun attachView(view: T) {
        rootView = view
    }

    open fun detachView() {
        rootView = null
        if (!disposables.isDisposed)
            disposables.dispose()
    }

    private val isViewAttached: Boolean
        get() = rootView != null

    fun checkViewAttached() {
        if (!isViewAttached)
            throw ViewNotAttachedException()
    }

    private class ViewNotAttachedException : RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
