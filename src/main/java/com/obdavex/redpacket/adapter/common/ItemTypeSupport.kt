package com.obdavex.redpacket.adapter.common

/**
 * CommonAdapter inflates the returned type as a layout id, so it must be one.
 */
interface ItemTypeSupport<in T> {

    /**
     * 获取RecyclerView item type
     *
     * @param item     数据
     * @param position 位置
     * @return type
     */
    fun getItemType(item: T, position: Int): Int
}
