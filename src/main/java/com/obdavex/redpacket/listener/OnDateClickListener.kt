package com.obdavex.redpacket.listener

/**
 * Package: com.obdavex.redpacket.listener
 * FileName: OnDateClickListener
 */
interface OnDateClickListener {

    fun onDateClick(year: Int, month: Int, day: Int)
}
