/*
 * Shows RewardResponse items as image-only rows. CommonAdapter inflates the given layout for each
 * row and calls convert, which loads imgPath into reward_iv through ImageLoader.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.widget.ImageView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.RewardResponse
import java.util.ArrayList

class RewardAdapter(context: Context, dataList: ArrayList<RewardResponse>, layoutId: Int) : CommonAdapter<RewardResponse>(context, dataList, layoutId) {


    override fun convert(holder: ViewHolder, data: RewardResponse, position: Int) {
        bindReward(holder, data)
    }

    private fun bindReward(holder: ViewHolder, response: RewardResponse) {
        val iv: ImageView = holder.findView(R.id.reward_iv)
        // This uses RedPacketApplication.context rather than the adapter's constructor context,
        // and it asks for the image on every bind, always with the current item's path.
        ImageLoader.with(RedPacketApplication.context).load(response.imgPath, iv)
    }


}
