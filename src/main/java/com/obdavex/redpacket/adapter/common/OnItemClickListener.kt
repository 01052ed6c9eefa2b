package com.obdavex.redpacket.adapter.common

/**
 * item 点击监听器
 */
interface OnItemClickListener {
    /**
     * item 点击
     *
     * @param data 数据
     * @param position 位置
     */
    fun onItemClick(data: Any?, position: Int)
}
