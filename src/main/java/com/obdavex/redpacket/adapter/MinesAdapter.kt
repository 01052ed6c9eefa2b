/*
 * Binds a selectable number cell for a MinesBean list, showing minesNum and copying hasSelect into
 * the view's selected state.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.bean.MinesBean
import java.util.ArrayList

class MinesAdapter(context: Context, dataList: ArrayList<MinesBean>, layoutId: Int) :
        CommonAdapter<MinesBean>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: MinesBean, position: Int) {
        bindMines(holder, data)
    }

    private fun bindMines(holder: ViewHolder, bean: MinesBean) {
        val minesNumTv: TextView = holder.findView(R.id.mines_num_tv)
        minesNumTv.text = "${bean.minesNum}"
        // Selection is stored in the bean, so a recycled cell takes it from the data and does not
        // keep an old selected state.
        minesNumTv.isSelected = bean.hasSelect

    }
}
