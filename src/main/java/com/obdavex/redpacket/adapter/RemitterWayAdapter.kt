/*
 * Shows each RemitterWayBean as one text row. CommonAdapter inflates the row layout and calls
 * convert, which writes remitterWay and copies hasSelect into the view's selected state.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.bean.RemitterWayBean
import java.util.ArrayList

class RemitterWayAdapter(context: Context, dataList: ArrayList<RemitterWayBean>, layoutId: Int) : CommonAdapter<RemitterWayBean>(context, dataList, layoutId) {


    override fun convert(holder: ViewHolder, data: RemitterWayBean, position: Int) {
        bindRemitterWay(holder, data)
    }

    private fun bindRemitterWay(holder: ViewHolder, bean: RemitterWayBean) {
        val tv: TextView = holder.findView(R.id.remitter_way_tv)
        tv.text = bean.remitterWay
        // The selected state is written on every bind, so a recycled row never keeps another
        // item's selection.
        tv.isSelected = bean.hasSelect
    }

}
