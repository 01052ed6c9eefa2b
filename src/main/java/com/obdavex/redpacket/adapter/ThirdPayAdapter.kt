/*
 * Lists third-party payment options with an icon, a title and a selected or normal look. At most
 * four rows show until setShowAll(true) is called. replaceData swaps the contents in place and
 * refreshes the list. setShowAll does not notify, so the new count shows only after the caller
 * refreshes the list.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.ThirdPayResponse
import java.util.ArrayList

class ThirdPayAdapter(context: Context, dataList: ArrayList<ThirdPayResponse>, layoutId: Int) : CommonAdapter<ThirdPayResponse>(context, dataList, layoutId) {
    private var showAll: Boolean = false

    fun setShowAll(showAll: Boolean) {
        this.showAll = showAll
    }

    override fun convert(holder: ViewHolder, data: ThirdPayResponse, position: Int) {
        bindThirdPay(holder, data)
    }

    /**
     * Clears and refills the same list object CommonAdapter holds, so anyone else holding that
     * list sees the change. An empty dataList leaves zero rows.
     */
    fun replaceData(dataList: List<ThirdPayResponse>) {
        data.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    private fun bindThirdPay(holder: ViewHolder, response: ThirdPayResponse) {
        val ll: LinearLayout = holder.findView(R.id.pay_way_ll)
        val iv: ImageView = holder.findView(R.id.pay_way_iv)
        val statusIv: ImageView = holder.findView(R.id.pay_way_status_iv)

        ImageLoader.with(RedPacketApplication.context).load(response.icon, iv)
        holder.setText(R.id.pay_way_name_tv, response.title)

        // Both branches set the background and the status icon, so a recycled row always takes its
        // own item's look.
        if (response.hasSelect) {
            ll.setBackgroundResource(R.drawable.shape_rl_bg_select)
            statusIv.setBackgroundResource(R.drawable.icon_pay_select)
        } else {
            ll.setBackgroundResource(R.drawable.shape_rl_bg_normal)
            statusIv.setBackgroundResource(R.drawable.icon_pay_normal)
        }
    }

    override fun getItemCount(): Int {
        // With 6 options and showAll false, 4 rows show. With 3 options, 3 show. With showAll
        // true, all 6 show.
        return when {
            showAll -> data.size
            data.size < 4 -> data.size
            else -> 4

        }
    }
}
