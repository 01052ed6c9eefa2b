/*
 * Wraps one RecyclerView row and caches its child views by id, so findView searches the row only
 * on the first lookup of each id. setText goes through that cache, and the listener setters act
 * directly on itemView.
 */
package com.obdavex.redpacket.adapter.common

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.TextView

/**
 * Describe: 万能RecyclerViewHolder
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 缓存
     */
    private val views = SparseArray<View>()

    /**
     * 查找View
     *
     * @param id view的id
     * @return T
     */
    fun <T : View> findView(id: Int): T {
        var view: View? = views[id]
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        // The compiler does not check this cast. Asking for the wrong view type fails with
        // ClassCastException where the result is assigned.
        @Suppress("UNCHECKED_CAST")
        return view as T
    }


    /**
     * 设置文本
     *
     * @param id       textView的id
     * @param txt      str的文本
     * @return ViewHolder
     */
    @SuppressLint("SetTextI18n")
    fun setText(id: Int, txt: CharSequence): ViewHolder {
        // Prepending "" turns txt into a plain String, so the styling spans of a SpannableString
        // are dropped.
        findView<TextView>(id).text = "" + txt
        return this
    }


    /**
     * 设置item点击事件
     *
     * @param listener OnClickListener
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }


    /**
     * 设置itemLong点击事件
     *
     * @param listener OnLongClickListener
     */
    fun setOnItemLongClickListener(listener: View.OnLongClickListener) {
        itemView.setOnLongClickListener(listener)
    }


}
