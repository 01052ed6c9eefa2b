package com.obdavex.redpacket.listener

/**
 * Package: com.obdavex.redpacket.listener
 * FileName: OnItemBtnClickListener
 */
interface OnItemBtnClickListener {

    fun onItemPopClick(position: Int)
}
