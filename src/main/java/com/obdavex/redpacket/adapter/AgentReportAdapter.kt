/*
 * Fills one report card per AgentReportBean. The card has up to four title/content pairs. The
 * second content line disappears when it has no text. The block holding the third and fourth pairs
 * depends on the row's position in the list, not on the data. convert only passes the position
 * through to bindReport so that this choice can be made.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.bean.AgentReportBean
import java.util.ArrayList

class AgentReportAdapter(private val context : Context, dataList: ArrayList<AgentReportBean>, @LayoutRes layoutId: Int):
        CommonAdapter<AgentReportBean>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: AgentReportBean, position: Int) {
        bindReport(holder, data, position);
    }

    private fun bindReport(holder: ViewHolder, bean: AgentReportBean, position: Int) {
        holder.setText(R.id.title_tv, bean.title);
        holder.setText(R.id.title_one_tv, bean.titleOne);
        holder.setText(R.id.content_one_tv, bean.contentOne);
        holder.setText(R.id.title_two_tv, bean.titleTwo);
        val contentTwoTv = holder.findView<TextView>(R.id.content_two_tv);
        // TextUtils.isEmpty is true for both null and "", so either value hides content_two_tv.
        // Visibility is set in both branches, so a view hidden for an earlier item reappears if
        // the same holder is bound again.
        if (TextUtils.isEmpty(bean.contentTwo)) {
            contentTwoTv.visibility = View.GONE;
        } else {
            contentTwoTv.visibility = View.VISIBLE;
            contentTwoTv.text = bean.contentTwo;
        }
        val twoLl = holder.findView<LinearLayout>(R.id.two_ll);
        // Positions 1 and 2 hide two_ll and leave its four text views untouched. Every other
        // position shows two_ll and fills it. For example, positions 0 and 3 show all four pairs,
        // while position 2 shows only the first two.
        when(position) {
            1, 2 -> {
                twoLl.visibility = View.GONE;
            }
            else -> {
                twoLl.visibility = View.VISIBLE;
                holder.setText(R.id.title_three_tv, bean.titleThree);
                holder.setText(R.id.content_three_tv, bean.contentThree);
                holder.setText(R.id.title_four_tv, bean.titleFour);
                holder.setText(R.id.content_four_tv, bean.contentFour);
            }
        }
    }
}
