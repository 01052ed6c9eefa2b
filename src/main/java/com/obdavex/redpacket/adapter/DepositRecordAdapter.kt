/*
 * Shows each DepositRecordResponse as one row. bindDeposit writes the amount, order number,
 * creation time and status text straight from the response into four text views.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.mvp.model.bean.response.DepositRecordResponse
import java.util.ArrayList

class DepositRecordAdapter(context : Context, dataList: ArrayList<DepositRecordResponse>, @LayoutRes layoutId: Int):
        CommonAdapter<DepositRecordResponse>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: DepositRecordResponse, position: Int) {
        bindDeposit(holder, data);
    }

    private fun bindDeposit(holder: ViewHolder, response: DepositRecordResponse) {
        // The amount always gets a "+" prefix and is shown without formatMoney. Whatever text
        // money holds, even a value that is already negative, appears after the plus sign.
        holder.setText(R.id.record_amount_tv, "+" + response.money);
        holder.setText(R.id.order_num_tv, response.orderSn);
        holder.setText(R.id.record_time_tv, response.createdAt);
        holder.setText(R.id.record_status_tv, response.statusTxt);
    }
}
