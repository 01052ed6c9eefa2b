/*
 * Shows each CashLogsPlusResponse as one bill-history row. The row has a signed amount, a remote
 * icon, a description, an optional remark and a creation time. bindRecord derives the sign from
 * itemType and from the text that formatMoney returns. It hides the remark view when there is
 * nothing to show.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.CashLogsPlusResponse
import com.obdavex.redpacket.utils.*
import java.util.ArrayList

class BillRecordAdapter(context : Context, dataList: ArrayList<CashLogsPlusResponse>, @LayoutRes layoutId: Int):
        CommonAdapter<CashLogsPlusResponse>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: CashLogsPlusResponse, position: Int) {
        bindRecord(holder, data);
    }

    private fun bindRecord(holder: ViewHolder, response: CashLogsPlusResponse) {
        val amountTv = holder.findView<TextView>(R.id.record_amount_tv);
        val imageView = holder.findView<ImageView>(R.id.record_icon_iv);
        // itemType 1 always gets a leading "+". Any other type gets a leading "-" unless the
        // formatted text already contains one. For example, if formatMoney returns "12.50", type 2
        // shows "-12.50". If it returns "-3.00", type 2 shows "-3.00" unchanged, avoiding
        // "--3.00".
        if(response.itemType == 1) {
            amountTv.text = "+"+ formatMoney(response.money);
        } else {
            if(formatMoney(response.money).contains("-")) {
                amountTv.text = formatMoney(response.money);
            } else {
                amountTv.text = "-"+ formatMoney(response.money);
            }
        }
        ImageLoader.with(RedPacketApplication.context).load(response.icon, imageView);
        holder.setText(R.id.record_description_tv, response.cashItemTitle);
        val recordCategoryTv = holder.findView<TextView>(R.id.record_category_tv);
        // A null or empty remark hides record_category_tv. Both branches set visibility, so a
        // rebound holder never keeps the previous item's state.
        if(TextUtils.isEmpty(response.remark)) {
            recordCategoryTv.visibility = View.GONE;
        } else {
            recordCategoryTv.visibility = View.VISIBLE;
            recordCategoryTv.text = response.remark;
        }
        holder.setText(R.id.record_time_tv, response.createdAt);
    }
}
