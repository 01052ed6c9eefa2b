package com.obdavex.redpacket.listener

/**
 * Package: com.obdavex.redpacket.listener
 * FileName: OnItemPopClickListener
 */
interface OnItemPopClickListener<T> {

    fun onItemPopClick(item: T)
}
