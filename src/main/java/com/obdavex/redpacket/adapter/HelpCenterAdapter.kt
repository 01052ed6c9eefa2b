/*
 * Shows a help topic as a title, with a content block that appears only while the item is
 * expanded.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.mvp.model.bean.response.HelpCenterResponse
import java.util.ArrayList

class HelpCenterAdapter(context: Context, dataList: ArrayList<HelpCenterResponse>, layoutId: Int) :
        CommonAdapter<HelpCenterResponse>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: HelpCenterResponse, position: Int) {
        bindHelpCenter(holder, data)
    }

    private fun bindHelpCenter(holder: ViewHolder, response: HelpCenterResponse) {
        holder.setText(R.id.title_tv, response.title)
        val tvContent: TextView = holder.findView(R.id.content_tv)

        // Expansion is read from response.isExpanded on every bind. To expand or collapse a row,
        // flip that flag on the data and refresh the row. The content text is set only while the
        // view is visible.
        if (response.isExpanded) {
            tvContent.visibility = View.VISIBLE
            tvContent.text = response.content
        } else {
            tvContent.visibility = View.GONE
        }
    }


}
