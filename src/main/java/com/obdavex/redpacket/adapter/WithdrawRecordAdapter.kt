/*
 * Fills each withdrawal-record row from a WithdrawRecordResponse with the amount, order number,
 * creation time and status text, through CommonAdapter's convert hook.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawRecordResponse
import java.util.ArrayList

class WithdrawRecordAdapter(context: Context, dataList: ArrayList<WithdrawRecordResponse>, layoutId: Int) : CommonAdapter<WithdrawRecordResponse>(context, dataList, layoutId) {


    override fun convert(holder: ViewHolder, data: WithdrawRecordResponse, position: Int) {
        bindWithdrawRecord(holder, data)
    }

    private fun bindWithdrawRecord(holder: ViewHolder, response: WithdrawRecordResponse) {
        // The amount is prefixed with a minus sign: money 50 shows as "-50". setText then prepends
        // "" again, which leaves the text unchanged.
        holder.setText(R.id.record_amount_tv, "-" + response.money)
        holder.setText(R.id.record_order_num_tv, response.orderSn)
        holder.setText(R.id.record_time_tv, response.createdAt)
        holder.setText(R.id.record_status_tv, response.statusTxt)
    }

}
