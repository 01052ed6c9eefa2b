/*
 * Binds a reduced member row with only a rounded avatar and a nickname from GroupMemberResponse.
 * Unlike GroupMemberAdapter, it shows no sex icon and never hides the name view.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.widget.ImageView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.GroupMemberResponse
import com.obdavex.redpacket.utils.dpToPx
import java.util.ArrayList

class GroupMemberPlusAdapter(context: Context, dataList: ArrayList<GroupMemberResponse>, layoutId: Int) :
        CommonAdapter<GroupMemberResponse>(context, dataList, layoutId) {

    private val context: Context = context

    override fun convert(holder: ViewHolder, data: GroupMemberResponse, position: Int) {
        bindMemberPlus(holder, data)
    }

    private fun bindMemberPlus(holder: ViewHolder, response: GroupMemberResponse) {
        val avatarIv: ImageView = holder.findView(R.id.avatar_iv)

        // Uses the same 5dp radius, converted to pixels, as the other member rows, so avatars look
        // alike across these lists.
        ImageLoader.with(RedPacketApplication.context).loadRounded(response.avatar, avatarIv,
                dpToPx(context, 5f))
        holder.setText(R.id.user_name_tv, response.nickname)
    }
}
