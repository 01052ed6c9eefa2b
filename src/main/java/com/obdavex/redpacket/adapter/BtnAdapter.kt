/*
 * Shows each BtnBean as a label with an optional local icon. bindButton always sets the name. It
 * shows the image only when the bean carries a non-zero drawable resource id.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.bean.BtnBean
import java.util.ArrayList

class BtnAdapter(context : Context, dataList: ArrayList<BtnBean>, @LayoutRes layoutId: Int):
        CommonAdapter<BtnBean>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: BtnBean, position: Int) {
        bindButton(holder, data);
    }

    private fun bindButton(holder: ViewHolder, bean: BtnBean) {
        holder.setText(R.id.name_tv, bean.name);
        val imageView = holder.findView<ImageView>(R.id.icon_iv);
        // Android never assigns resource id 0, so 0 here means there is no icon. In that case the
        // ImageView is hidden instead of loading an image.
        if(bean.icon == 0) {
            imageView.visibility = View.GONE;
        } else {
            imageView.visibility = View.VISIBLE;
            imageView.setImageResource(bean.icon);
        }
    }

}
