/*
 * Binds a selectable label for a PlayerTypeBean list, showing the name and copying hasSelect into
 * the view's selected state.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.bean.PlayerTypeBean
import java.util.ArrayList

class PlayerTypeAdapter(context: Context, dataList: ArrayList<PlayerTypeBean>, layoutId: Int) :
        CommonAdapter<PlayerTypeBean>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: PlayerTypeBean, position: Int) {
        bindPlayerType(holder, data)
    }

    private fun bindPlayerType(holder: ViewHolder, bean: PlayerTypeBean) {
        // The view is looked up by R.id.mines_num_tv, the same id that MinesAdapter uses. The
        // layout passed in must therefore contain that id.
        val typeNameTv: TextView = holder.findView(R.id.mines_num_tv)
        typeNameTv.text = bean.name
        typeNameTv.isSelected = bean.hasSelect

    }
}
