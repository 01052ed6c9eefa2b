/*
 * A shared base for RecyclerView adapters. Subclasses supply convert to fill one row, and this
 * class inflates rows, creates ViewHolders, counts items from data and wires optional click and
 * long-click listeners. With an ItemTypeSupport, the view type from getItemType is used directly
 * as the layout id to inflate. Without one, every row uses the constructor's layoutId.
 */
package com.obdavex.redpacket.adapter.common

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import java.util.ArrayList

abstract class CommonAdapter<T>(
        /**
         * 上下文
         */
        private val mContext: Context,
        /**
         * 数据
         */
        val data: ArrayList<T>,
        /**
         * 布局id
         */
        private var layoutId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 多类型支持
     */
    private var typeSupport: ItemTypeSupport<T>? = null

    /**
     * 填充器
     */
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * item点击监听器
     */
    private var itemClickListener: OnItemClickListener? = null
    /**
     * item长 点击监听器
     */
    private var itemLongClickListener: OnItemLongClickListener? = null

    /**
     * 多类型
     */
    constructor(context: Context, data: ArrayList<T>, typeSupport: ItemTypeSupport<T>) : this(context, data, -1) {
        // The -1 layoutId passed here is replaced by the view type in inflateViewHolder, so
        // getItemType must return real layout resource ids.
        this.typeSupport = typeSupport
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    protected abstract fun convert(holder: ViewHolder, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    /**
     * 创建ViewHolder
     */
    fun inflateViewHolder(parent: ViewGroup, layoutId: Int): ViewHolder {
        // The stored layoutId is overwritten with the viewType only in multi-type mode. In
        // single-type mode the default viewType of 0 is ignored.
        if (typeSupport != null) {
            this.layoutId = layoutId
        }
        val view = inflater.inflate(this.layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return typeSupport?.getItemType(data[position], position) ?: super.getItemViewType(position)
    }

    /**
     * 绑定数据
     */
    fun bindItem(holder: ViewHolder, position: Int) {
        convert(holder, data[position], position)

        if (itemClickListener != null) {
            // The listener reads data[position] at click time, using the position captured at
            // bind. A listener set after a row was bound reaches that row only when it is bound
            // again.
            holder.itemView.setOnClickListener {
                itemClickListener!!.onItemClick(data[position], position)
            }
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener {
                itemLongClickListener!!.onItemLongClick(data[position], position)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * 设置item点击事件
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }


    /**
     * 设置itemLong点击事件
     */
    fun setOnItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener
    }

}
