/*
 * Renders each BillCategoryResponse as one selectable text item. The title goes into item_tv, and
 * the item's hasSelect flag drives the view's selected state.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.mvp.model.bean.response.BillCategoryResponse
import java.util.ArrayList

class BillCategoryAdapter(context : Context, dataList: ArrayList<BillCategoryResponse>, @LayoutRes layoutId: Int):
        CommonAdapter<BillCategoryResponse>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: BillCategoryResponse, position: Int) {
        bindCategory(holder, data);
    }

    private fun bindCategory(holder: ViewHolder, response: BillCategoryResponse) {
        val textView = holder.findView<TextView>(R.id.item_tv);
        textView.text = response.title;
        // The selected look comes only from the hasSelect flag stored in the data. To change which
        // item is highlighted, update the flags and rebind.
        textView.isSelected = response.hasSelect;
    }
}
