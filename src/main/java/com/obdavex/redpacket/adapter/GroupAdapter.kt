/*
 * Fills a group list row with an icon, name, remark, optional time and a red spot count from
 * GroupResponse. A response with id 0 takes its icon from a local drawable and never shows a time.
 * Other groups load a remote icon and show the time only when one is present.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.GroupResponse
import com.obdavex.redpacket.view.RedSpot
import java.util.ArrayList

class GroupAdapter(context: Context, dataList: ArrayList<GroupResponse>, layoutId: Int) :
        CommonAdapter<GroupResponse>(context, dataList, layoutId) {
    private val context: Context = context

    override fun convert(holder: ViewHolder, data: GroupResponse, position: Int) {
        bindGroup(holder, data)
    }

    private fun bindGroup(holder: ViewHolder, response: GroupResponse) {
        val groupIv: ImageView = holder.findView(R.id.group_iv)
        val redSpot: RedSpot = holder.findView(R.id.group_msg_tv)
        val groupTimeTv: TextView = holder.findView(R.id.group_time_tv)
        // Rows are recycled, so every branch sets the time view's visibility explicitly. This
        // stops a shown or hidden state from carrying over from the previous group.
        if (response.id == 0) {
            groupTimeTv.visibility = View.GONE
            ImageLoader.with(RedPacketApplication.context).load(response.drawableId, groupIv)
        } else {
            ImageLoader.with(RedPacketApplication.context).load(response.icon, groupIv)
            // The time view is made visible and filled only when a time is present, else hidden.
            if (response.time != null) {
                groupTimeTv.visibility = View.VISIBLE
                groupTimeTv.text = response.time
            } else {
                groupTimeTv.visibility = View.GONE
            }
        }
        // The red spot receives redPacketMsgNum on every row, whatever the id.
        redSpot.setCount(response.redPacketMsgNum)

        holder.setText(R.id.group_name_tv, response.name)
        holder.setText(R.id.group_hint_tv, response.remark)
    }
}
