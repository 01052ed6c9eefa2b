/*
 * Contract for views: show a loading indicator and release the view.
 */
package com.obdavex.redpacket.base

interface BaseView {
    /**
     * 显示加载Loading
     */
    fun showLoading()

    /**
     * 释放View
     */
    fun detachView()
}
