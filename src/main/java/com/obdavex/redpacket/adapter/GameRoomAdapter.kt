/*
 * Binds chat items of a game room to one of three row layouts: a red packet sent by the current
 * member, a red packet sent by someone else, or a result line. Both getItemType and bindRedPacket
 * decide using item.type and by comparing the stored member id with redPacketInfo.memberId. The
 * two must stay in step, or a row would look up views its layout does not contain. Taps on a
 * packet bubble go to the callback set through setOnOpenClick.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ItemTypeSupport
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.bean.ChatBean
import com.obdavex.redpacket.bean.RedPacketInfoBean
import com.obdavex.redpacket.utils.dpToPx
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.PopLayout
import java.util.ArrayList

class GameRoomAdapter(context: Context, dataList: ArrayList<ChatBean>) : CommonAdapter<ChatBean>(context, dataList,
        object : ItemTypeSupport<ChatBean> {

    override fun getItemType(item: ChatBean, position: Int): Int {
        // Types 1 and 2 each pick a layout. Any other type throws IllegalAccessException, so that
        // item cannot be shown.
        return when (item.type) {
            1 -> {
                //自己发的红包 和 其他人发的红包
                if (PreferenceUtils.get(context, "key_preference_member_id", 0L) == item.redPacketInfo.memberId) {
                    R.layout.item_red_packet_me
                } else {
                    R.layout.item_red_packet_other
                }
            }
            2 -> R.layout.item_red_packet_end
            else -> throw IllegalAccessException("Api 解析出错了，出现其他类型")
        }
    }

}) {

    private val context: Context = context

    // Callback for bubble taps. It stays null until setOnOpenClick is called, and until then taps
    // do nothing.
    private var openClick: ((ChatBean) -> Unit)? = null

    override fun convert(holder: ViewHolder, data: ChatBean, position: Int) {
        bindRedPacket(holder, data, position)
    }

    private fun bindRedPacket(holder: ViewHolder, data: ChatBean, position: Int) {
        when (data.type) {
            1 -> {
                val redPacketInfo: RedPacketInfoBean = data.redPacketInfo
                if (PreferenceUtils.get(context, "key_preference_member_id", 0L) == redPacketInfo.memberId) {
                    val avatarIv: ImageView = holder.findView(R.id.me_avatar_iv)
                    ImageLoader.with(RedPacketApplication.context).loadRounded(redPacketInfo.avatar,
                            avatarIv, dpToPx(context, 5f))

                    holder.setText(R.id.time_tv, redPacketInfo.createdAt)
                    holder.setText(R.id.me_red_packet_name_tv, redPacketInfo.title)

                    val popLayout: PopLayout = holder.findView(R.id.me_pop_layout)
                    // hasClick switches the bubble to common_bg_five_per50 instead of
                    // common_bg_five. Both branches set a color, so a recycled row never keeps the
                    // previous packet's color.
                    if (redPacketInfo.hasClick) {
                        popLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_five_per50))
                    } else {
                        popLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_five))
                    }
                    // The listener is set again on every bind, replacing the one from a recycled
                    // row. It passes the whole ChatBean, not just the packet info.
                    popLayout.setOnClickListener {
                        openClick?.invoke(data)
                    }
                } else {
                    val avatarIv: ImageView = holder.findView(R.id.other_avatar_iv)
                    ImageLoader.with(RedPacketApplication.context).loadRounded(redPacketInfo.avatar,
                            avatarIv, dpToPx(context, 5f))
                    holder.setText(R.id.time_tv, redPacketInfo.createdAt)
                    holder.setText(R.id.other_red_packet_name_tv, redPacketInfo.title)
                    holder.setText(R.id.other_nickname_tv, redPacketInfo.nickname)

                    val popLayout: PopLayout = holder.findView(R.id.other_pop_layout)

                    if (redPacketInfo.hasClick) {
                        popLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_five_per50))
                    } else {
                        popLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_five))
                    }
                    popLayout.setOnClickListener {
                        openClick?.invoke(data)
                    }
                }
            }
            2 -> {
                val resultTv: TextView = holder.findView(R.id.result_tv)

                // The nickname and the amount are wrapped in red font tags, with the message
                // between them. For example, nickname A, msg "x" and money 5 give a red "恭喜(A)", a
                // plain "x" and a red "+5".
                val message: String = "<font color=\"#fa2828\">%s</font>%s<font color=\"#fa2828\">%s</font>"
                val format = String.format(message, "恭喜(${data.txtData.nickname})", data.txtData.msg, "+${data.txtData.money}")
                resultTv.text = Html.fromHtml(format)
            }
            else -> throw IllegalAccessException("Api 解析出错了，出现其他类型")
        }

    }

    fun setOnOpenClick(openClick: (ChatBean) -> Unit) {
        this.openClick = openClick
    }

}
