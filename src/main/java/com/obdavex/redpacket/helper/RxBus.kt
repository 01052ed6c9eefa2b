/*
 * Process-wide event bus: post pushes any object into one serialized PublishProcessor, and
 * subscribers get a stream filtered by class and delivered on the Android main thread. Events
 * posted before a subscription exists are not replayed to it. Each subscription made through
 * subscribe is also stored in a CompositeDisposable grouped under a caller-chosen tag.
 */
package com.obdavex.redpacket.helper

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

class RxBus private constructor() {

    /**
     * toSerialized lets post be called from several threads at once without breaking the
     * processor's ordering rules.
     */
    private val subject: FlowableProcessor<Any> = PublishProcessor.create<Any>().toSerialized()
    private var disposables: HashMap<String, CompositeDisposable>? = null


    /**
     * 发送事件
     *
     * @param event
     */
    fun post(event: Any) {
        subject.onNext(event)
    }


    /**
     * 获取Observable
     *
     * @param type
     * @return
     */
    fun <T> getObservable(type: Class<T>): Flowable<T> {
        // ofType passes instances of subclasses too, so subscribing to a base class receives all
        // of its subtypes.
        return subject.ofType(type)
    }

    /**
     * 订阅消息
     *
     * @param eventType
     * @param action
     * @param <T>
     * @return
    </T> */
    private fun <T> subscribeEvent(eventType: Class<T>, action: Consumer<T>): Disposable {
        return getObservable(eventType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action)
    }

    /**
     * 添加任务到map
     *
     * @param tag
     * @param disposable
     */
    private fun addDisposable(tag: String, disposable: Disposable) {
        // The map is created on first use, and a repeated tag adds to the existing
        // CompositeDisposable instead of replacing it.
        if (disposables == null) {
            disposables = HashMap()
        }
        val disposableTemp = disposables!![tag]
        if (disposableTemp != null) {
            disposableTemp.add(disposable)
        } else {
            val disposableTotal = CompositeDisposable()
            disposableTotal.add(disposable)
            disposables!![tag] = disposableTotal
        }
    }


    /**
     * 订阅消息加入disposables
     *
     * @param tag
     * @param event
     * @param action
     * @param <T>
     * @return
    </T> */
    fun <T> subscribe(tag: String, event: Class<T>, action: Consumer<T>): Disposable {
        val disposable = subscribeEvent(event, action)
        addDisposable(tag, disposable)
        // The returned Disposable lets the caller cancel this one subscription without touching
        // the others stored under its tag.
        return disposable
    }


    companion object RxBusCompanion {
        /**
         * The private constructor and this lazy lock together give one bus per process.
         */
        val INSTANCE: RxBus by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RxBus()
        }
    }
}
