/*
 * Moves upstream subscription onto the io scheduler and delivers emissions on Android's main
 * thread.
 */
package com.obdavex.redpacket.rx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainTransformer<T> : SchedulerTransformer<T>(Schedulers.io(), AndroidSchedulers.mainThread())
