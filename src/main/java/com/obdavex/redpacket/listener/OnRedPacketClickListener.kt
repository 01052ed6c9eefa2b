/*
 * Callbacks for a red packet item's open and detail actions, typed by item T.
 */
package com.obdavex.redpacket.listener

/**
 * Package: com.obdavex.redpacket.listener
 * FileName: OnRedPacketClickListener
 */
interface OnRedPacketClickListener<T> {

    fun onOpenClick(item: T)

    fun onDetailClick(item: T)
}
