package com.obdavex.redpacket.listener

/**
 * Package: com.obdavex.redpacket.listener
 * FileName: OnCancelClickListener
 */
interface OnCancelClickListener {

    fun onCancelClick()
}
