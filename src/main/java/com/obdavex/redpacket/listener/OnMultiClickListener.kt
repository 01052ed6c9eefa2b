/*
 * Debounces clicks: onClick forwards to onMultiClick only when at least MIN_CLICK_DELAY_TIME (1000
 * ms) has passed since the last forwarded click. Because lastClickTime lives in the companion
 * object, every instance shares one window.
 */
package com.obdavex.redpacket.listener

import android.view.View

/**
 * Package: com.obdavex.redpacket.listener
 * FileName: OnMultiClickListener
 */
abstract class OnMultiClickListener : View.OnClickListener {

    companion object {
        /**
         * Starts at 0, so the first click passes the check.
         */
        private var lastClickTime: Long = 0
        private var MIN_CLICK_DELAY_TIME = 1000
    }

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            onMultiClick(v)
        }
    }

    abstract fun onMultiClick(view: View)
}
