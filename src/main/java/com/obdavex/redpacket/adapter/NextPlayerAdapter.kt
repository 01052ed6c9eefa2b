/*
 * Binds a player row from NextPlayerBean: a rounded avatar, a sex icon, the nickname, an ID line
 * and a type label. The label text is always agentTxt. Only its color depends on agent: a value of
 * 1 uses btn_gradient_start, and any other value uses text_four.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.NextPlayerBean
import java.util.ArrayList

class NextPlayerAdapter(context: Context, dataList: ArrayList<NextPlayerBean>, layoutId: Int) :
        CommonAdapter<NextPlayerBean>(context, dataList, layoutId) {

    private val context: Context = context

    override fun convert(holder: ViewHolder, data: NextPlayerBean, position: Int) {
        bindNextPlayer(holder, data)
    }

    private fun bindNextPlayer(holder: ViewHolder, bean: NextPlayerBean) {
        val avatarIv: ImageView = holder.findView(R.id.avatar_iv)
        val sexIv: ImageView = holder.findView(R.id.sex_iv)
        val typeTv: TextView = holder.findView(R.id.player_type_tv)
        // Uses the loadRounded overload that takes no radius argument, unlike the other adapters,
        // which pass 5dp in pixels.
        ImageLoader.with(RedPacketApplication.context).loadRounded(bean.avatar, avatarIv)

        if (bean.agent == 1) {
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.btn_gradient_start))
            typeTv.text = bean.agentTxt
        } else {
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.text_four))
            typeTv.text = bean.agentTxt
        }

        // Any sex other than 1, including 0, shows the girl icon.
        if (bean.sex == 1) {
            sexIv.setImageResource(R.drawable.icon_boy)
        } else {
            sexIv.setImageResource(R.drawable.icon_girl)
        }
        holder.setText(R.id.user_name_tv, bean.nickname)
        // The id follows a full-width colon prefix, so id 1024 shows as "ID：1024".
        holder.setText(R.id.user_id_tv, "ID：${bean.id}")
    }
}
