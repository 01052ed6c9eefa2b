/*
 * Shows each FixedMoneyBean as a selectable amount chip. The money text goes into item_tv, and
 * hasSelect drives the view's selected state.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.bean.FixedMoneyBean
import java.util.ArrayList

class FixedMoneyAdapter(context : Context, dataList: ArrayList<FixedMoneyBean>, @LayoutRes layoutId: Int):
        CommonAdapter<FixedMoneyBean>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: FixedMoneyBean, position: Int) {
        bindMoney(holder, data);
    }

    private fun bindMoney(holder: ViewHolder, bean: FixedMoneyBean) {
        val textView = holder.findView<TextView>(R.id.item_tv);
        textView.text = bean.money;
        // Highlighting follows only the bean's hasSelect flag, so the list's data decides which
        // amount looks chosen.
        textView.isSelected = bean.hasSelect;
    }

}
