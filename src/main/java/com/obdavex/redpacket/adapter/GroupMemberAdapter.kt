/*
 * Binds a group member row: a rounded avatar, a nickname that is hidden when empty, and a sex
 * icon. Each check sets visibility or the image explicitly, so a recycled row never keeps the
 * previous member's state.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.GroupMemberResponse
import com.obdavex.redpacket.utils.dpToPx
import java.util.ArrayList

class GroupMemberAdapter(context: Context, dataList: ArrayList<GroupMemberResponse>, layoutId: Int) :
        CommonAdapter<GroupMemberResponse>(context, dataList, layoutId) {

    private val context: Context = context

    override fun convert(holder: ViewHolder, data: GroupMemberResponse, position: Int) {
        bindMember(holder, data)
    }

    private fun bindMember(holder: ViewHolder, response: GroupMemberResponse) {
        val avatarIv: ImageView = holder.findView(R.id.avatar_iv)
        val sexIv: ImageView = holder.findView(R.id.sex_iv)
        val nicknameTv: TextView = holder.findView(R.id.user_name_tv)
        // The 5dp corner radius is converted to pixels for the current display on each bind.
        ImageLoader.with(RedPacketApplication.context).loadRounded(response.avatar, avatarIv,
                dpToPx(context, 5f))

        // TextUtils.isEmpty treats both null and an empty string as empty, so the name view is
        // hidden in either case rather than showing blank space.
        if (TextUtils.isEmpty(response.nickname)) {
            nicknameTv.visibility = View.GONE
        } else {
            nicknameTv.visibility = View.VISIBLE
            holder.setText(R.id.user_name_tv, response.nickname)
        }
        // A sex of 1 shows the boy icon and 2 shows the girl icon. Any other value shows no icon.
        if (response.sex == 1) {//男
            sexIv.setImageResource(R.drawable.icon_boy)
        } else if (response.sex == 2) {//女
            sexIv.setImageResource(R.drawable.icon_girl)
        } else {
            // Clearing the drawable stops a recycled row from still showing the previous member's
            // sex icon when this member's sex is neither 1 nor 2.
            sexIv.setImageDrawable(null)
        }
    }
}
