/*
 * Shows each BankCardResponse as one row. convert hands the item to bindCard, which copies the
 * payee, bank name, account number and opening branch into four text views. Nothing is hidden or
 * formatted.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.mvp.model.bean.response.BankCardResponse
import java.util.ArrayList

class BankCardAdapter(context : Context, dataList: ArrayList<BankCardResponse>, @LayoutRes layoutId: Int):
        CommonAdapter<BankCardResponse>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: BankCardResponse, position: Int) {
        bindCard(holder, data);
    }

    private fun bindCard(holder: ViewHolder, response: BankCardResponse) {
        // Each field is written as received from the response, including the full bankAccount.
        holder.setText(R.id.name_tv, response.payee);
        holder.setText(R.id.bank_name_tv, response.bankName);
        holder.setText(R.id.bank_num_tv, response.bankAccount);
        holder.setText(R.id.bank_opening_tv, response.bankNetwork);
    }
}
