/*
 * Binds a red packet record row. Depending on the public type field, it shows either the sender's
 * nickname and avatar or the packet title, then always shows the time and the formatted money.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketRecord
import com.obdavex.redpacket.utils.*
import java.util.ArrayList

class RedPacketRecordAdapter(context: Context, dataList: ArrayList<RedPacketRecord>, layoutId: Int) :
        CommonAdapter<RedPacketRecord>(context, dataList, layoutId) {
    private val context: Context = context

    //1 显示昵称和头像 2 显示标题
    var type: Int = 1

    override fun convert(holder: ViewHolder, data: RedPacketRecord, position: Int) {
        bindRecord(holder, data)
    }

    private fun bindRecord(holder: ViewHolder, record: RedPacketRecord) {
        val avatarIv = holder.findView<ImageView>(R.id.avatar_iv)
        // A type of 1 shows the nickname with the avatar, and a type of 2 shows the title with the
        // avatar hidden. Any other value leaves the name and avatar views as they were.
        if (type == 1) {
            holder.setText(R.id.user_name_tv, record.nickname)
            avatarIv.visibility = View.VISIBLE
            ImageLoader.with(RedPacketApplication.context).loadRounded(record.avatar, avatarIv,
                    dpToPx(context, 5f))
        } else if (type == 2) {
            avatarIv.visibility = View.GONE
            holder.setText(R.id.user_name_tv, record.title)
        }

        holder.setText(R.id.time_tv, record.createdAt)
        // money goes through formatMoney before display. The string template only turns that
        // result into a String.
        holder.setText(R.id.mines_num_tv, "${formatMoney(record.money)}")

    }
}
