/*
 * Binds each AgentResponse to one row of the layout passed as layoutId. convert is the
 * CommonAdapter hook that receives each item with its ViewHolder, and it hands both to bindAgent.
 * bindAgent asks ImageLoader to put the remote icon into icon_iv and writes the agent's name into
 * name_tv.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.AgentResponse
import java.util.ArrayList

class AgentAdapter(private val context : Context, dataList: ArrayList<AgentResponse>,
                   @LayoutRes layoutId: Int): CommonAdapter<AgentResponse>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: AgentResponse, position: Int) {
        bindAgent(holder, data);
    }

    private fun bindAgent(holder: ViewHolder, response: AgentResponse) {
        val imageView = holder.findView<ImageView>(R.id.icon_iv);
        // Passes the context held by RedPacketApplication to ImageLoader, not the context given to
        // this adapter's constructor.
        ImageLoader.with(RedPacketApplication.context).load(response.icon, imageView);
        holder.setText(R.id.name_tv, response.name);
    }

}
