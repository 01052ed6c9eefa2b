/*
 * Shows each GamePlayInfo as a function tile with an icon and a name. bindFunc chooses where the
 * icon comes from based on the item's id. Items in a fixed id range use a drawable resource
 * carried in the data. All other items load a remote icon through ImageLoader.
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
import com.obdavex.redpacket.mvp.model.bean.response.GamePlayInfo
import java.util.ArrayList

class FuncAdapter(context : Context, dataList: ArrayList<GamePlayInfo>, @LayoutRes layoutId: Int):
        CommonAdapter<GamePlayInfo>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: GamePlayInfo, position: Int) {
        bindFunc(holder, data);
    }

    private fun bindFunc(holder: ViewHolder, info: GamePlayInfo) {
        val imageView = holder.findView<ImageView>(R.id.func_iv);
        val id = info.id
        // ids 10000..10009 use a bundled drawable instead of a remote icon
        if(10000 <= id && 10009 >= id) {
            imageView.setImageResource(info.drawable);
        } else {
            ImageLoader.with(RedPacketApplication.context).load(info.icon, imageView);
        }
        holder.setText(R.id.func_name_tv, info.name);
    }

}
