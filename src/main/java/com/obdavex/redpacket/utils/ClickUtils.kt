/*
 * Filters out repeated taps. A tap counts as a repeat when it carries the same button id as the
 * last accepted tap and comes within the interval after it. The only state is the last accepted
 * tap's time and id, kept in this object and shared by all callers.
 */
package com.obdavex.redpacket.utils

object ClickUtils {
    private var lastClickTime: Long = 0 //最后一次触发的时间
    private var intervalMillis: Long = 1000 //时间间隔
    private var lastButtonId = -1 //最后一次被点击的按钮的id

    //判断是否是连续快速触发
    val isRepeatClick: Boolean
        get() = isRepeatClick(-1, intervalMillis)

    /**
     * 判断是否是快速触发
     */
    fun isRepeatClick(buttonId: Int, intervalMillis: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - lastClickTime
        //如果是同一个按钮点击
        if (lastButtonId == buttonId && lastClickTime > 0 && timeInterval < intervalMillis) {
            /*
            手指抖动、多次按下之类会导致快速双击之类，此处做短时间内多次触发屏蔽
             */
            LogUtils.logDebugDefault("短时间内按钮多次触发")
            //返回为快速触发
            return true
        }
        //如果不是同一个按钮重新设置
        lastClickTime = currentTime
        // Repeats do not move lastClickTime, so the window runs from the last accepted tap: with
        // 1000 ms, taps at 0, 600 and 1100 ms give false, true, false.
        lastButtonId = buttonId
        return false
    }
}
