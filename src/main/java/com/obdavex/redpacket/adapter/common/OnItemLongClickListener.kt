package com.obdavex.redpacket.adapter.common

/**
 * item long点击监听器
 */
interface OnItemLongClickListener {
    /**
     * item long点击
     *
     * @param data 数据
     * @param position 位置
     */
    fun onItemLongClick(data: Any?, position: Int): Boolean
}
