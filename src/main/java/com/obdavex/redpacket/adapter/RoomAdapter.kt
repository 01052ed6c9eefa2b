package com.obdavex.redpacket.adapter

import android.content.Context
import android.widget.ImageView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.RoomResponse
import com.obdavex.redpacket.view.RedSpot
import java.util.ArrayList

class RoomAdapter(private val context: Context, dataList: ArrayList<RoomResponse>, layoutId: Int) : CommonAdapter<RoomResponse>(context, dataList, layoutId) {


    override fun convert(holder: ViewHolder, data: RoomResponse, position: Int) {
        bindRoom(holder, data)
    }

    /**
     * Icon, name, remark, count and time are written on every bind, so a reused holder never keeps
     * them from another room.
     */
    private fun bindRoom(holder: ViewHolder, response: RoomResponse) {

        val iv: ImageView = holder.findView(R.id.room_iv)
        val redSpot: RedSpot = holder.findView(R.id.room_msg_tv)

        ImageLoader.with(RedPacketApplication.context).load(response.icon, iv)
        holder.setText(R.id.room_name_tv, response.name)
        holder.setText(R.id.room_hint_tv, response.remark)

        redSpot.setCount(response.redPacketMsgNum)
        // A null time shows an empty time.
        holder.setText(R.id.room_time_tv, response.time ?: "")
    }
}
