/*
 * Passed to compose(), it runs an Observable's subscription on one scheduler and delivers its
 * emissions on another. Subclasses fix the pair through the protected constructor.
 */
package com.obdavex.redpacket.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

/**
 * 线程切换辅助类
 */

abstract class SchedulerTransformer<T> protected constructor(private val subscribeOnScheduler: Scheduler, private val observeOnScheduler: Scheduler) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler).observeOn(observeOnScheduler)
    }

}
