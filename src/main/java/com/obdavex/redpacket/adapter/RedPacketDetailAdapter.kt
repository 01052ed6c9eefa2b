/*
 * Binds one grab record of a red packet: avatar, name, time and amount, followed by extra badges
 * that depend on gameCode. For hlsl, the lucky and mine hints follow isLucky and isTreadMine. For
 * qznn, the banker icon follows isOwner and a hint icon is chosen from ext. gameCode is public and
 * read on every bind, so changing it affects only rows bound afterwards.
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
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketLog
import com.obdavex.redpacket.utils.dpToPx
import java.util.ArrayList

class RedPacketDetailAdapter(context: Context, gameCode: String, dataList: ArrayList<RobRedPacketLog>, layoutId: Int) :
        CommonAdapter<RobRedPacketLog>(context, dataList, layoutId) {

    private val context: Context = context

    //hlsl 扫雷 qznn 牛牛
    var gameCode: String = gameCode

    override fun convert(holder: ViewHolder, data: RobRedPacketLog, position: Int) {
        bindRobLog(holder, data)
    }

    //设置UI
    private fun bindRobLog(holder: ViewHolder, log: RobRedPacketLog) {
        val avatarIv = holder.findView<ImageView>(R.id.avatar_iv)
        val bankerIv = holder.findView<ImageView>(R.id.banker_iv)
        val niuHintIv = holder.findView<ImageView>(R.id.niu_hint_iv)
        val luckyHint = holder.findView<TextView>(R.id.luck_hint_tv)
        val minesHint = holder.findView<TextView>(R.id.mines_hint_tv)

        ImageLoader.with(RedPacketApplication.context).loadRounded(log.avatar, avatarIv,
                dpToPx(context, 5f))

        // A null nickname shows an empty name.
        holder.setText(R.id.user_name_tv, log.nickname ?: "")

        holder.setText(R.id.time_tv, log.createdAt)
        holder.setText(R.id.mines_num_tv, "${log.money}")

        // For a gameCode other than hlsl or qznn, none of the badge views are changed here. The
        // hlsl branch does not touch bankerIv.
        if (gameCode == "hlsl") {//扫雷
            niuHintIv.visibility = View.GONE
            if (log.isLucky == 1) {
                luckyHint.visibility = View.VISIBLE
            } else {
                luckyHint.visibility = View.GONE
            }
            if (log.isTreadMine == 1) {
                minesHint.visibility = View.VISIBLE
            } else {
                minesHint.visibility = View.GONE
            }
        } else if (gameCode == "qznn") {//牛牛

            if (log.isOwner == 1) {
                bankerIv.visibility = View.VISIBLE
            } else {
                bankerIv.visibility = View.GONE
            }

            niuHintIv.visibility = View.VISIBLE
            // An ext of "0" through "9" picks the matching icon_niu drawable, so "7" gives
            // icon_niu7. Any other string yields 0.
            val drawableId = when (log.ext) {
                "0" -> R.drawable.icon_niu
                "1" -> R.drawable.icon_niu1
                "2" -> R.drawable.icon_niu2
                "3" -> R.drawable.icon_niu3
                "4" -> R.drawable.icon_niu4
                "5" -> R.drawable.icon_niu5
                "6" -> R.drawable.icon_niu6
                "7" -> R.drawable.icon_niu7
                "8" -> R.drawable.icon_niu8
                "9" -> R.drawable.icon_niu9
                else -> 0
            }
            // A 0 means no icon matched, so the hint is hidden instead of calling setImageResource
            // with 0. This overrides the VISIBLE set just above.
            if (drawableId == 0) {
                niuHintIv.visibility = View.GONE
            } else {
                niuHintIv.visibility = View.VISIBLE
                niuHintIv.setImageResource(drawableId)
            }
            // qznn rows hide both hlsl hints, so a recycled hlsl row does not keep showing them.
            minesHint.visibility = View.GONE
            luckyHint.visibility = View.GONE
        }
    }
}
