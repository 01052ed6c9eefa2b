/*
 * Shows each GameListResponse as a card with a background image loaded from imgPath and two
 * tappable texts. One text opens the game's rules and the other starts the game. Taps are passed
 * to one shared OnItemGameClickListener registered through setOnItemGameClickListener, together
 * with the item that was bound to the card.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.listener.OnItemGameClickListener
import com.obdavex.redpacket.mvp.model.bean.response.GameListResponse
import java.util.ArrayList

class GameAdapter(context : Context, dataList: ArrayList<GameListResponse>, @LayoutRes layoutId: Int):
        CommonAdapter<GameListResponse>(context, dataList, layoutId) {

    /**
     * Stays null until setOnItemGameClickListener is called. Until then the safe calls in the
     * click handlers do nothing, so taps are silently ignored.
     */
    private var listener: OnItemGameClickListener? = null;

    override fun convert(holder: ViewHolder, data: GameListResponse, position: Int) {
        bindGame(holder, data);
    }

    private fun bindGame(holder: ViewHolder, data: GameListResponse) {
        val bgIv = holder.findView<ImageView>(R.id.game_bg_iv);
        val ruleTv = holder.findView<TextView>(R.id.game_rule_tv);
        val startTv = holder.findView<TextView>(R.id.start_game_tv);
        // Also passes icon_default_hall to ImageLoader as a third argument.
        ImageLoader.with(RedPacketApplication.context).load(data.imgPath, bgIv, R.drawable.icon_default_hall);
        // A fresh listener object is set on every bind, and it captures that bind's data. A holder
        // bound again therefore reports its newest item, not an earlier one.
        ruleTv.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                listener?.onItemGameRuleClick(data);
            }
        })
        startTv.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                listener?.onItemStartGameClick(data);
            }
        })
    }

    /**
     * Can be called before or after rows are bound, because the click handlers read the field when
     * a tap happens.
     */
    fun setOnItemGameClickListener(listener: OnItemGameClickListener) {
        this.listener = listener;
    }

}
