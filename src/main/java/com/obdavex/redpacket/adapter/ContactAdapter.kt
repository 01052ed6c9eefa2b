/*
 * Shows each ContactBean as a row with the contact's nickname and an avatar loaded through
 * ImageLoader from imgUri. It also shows an invite label that appears only for contacts whose
 * hasInvite flag is false. convert forwards each item to bindContact.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.bean.ContactBean
import java.util.ArrayList

class ContactAdapter(context : Context, dataList: ArrayList<ContactBean>, @LayoutRes layoutId: Int):
        CommonAdapter<ContactBean>(context, dataList, layoutId) {

    override fun convert(holder: ViewHolder, data: ContactBean, position: Int) {
        bindContact(holder, data);
    }

    private fun bindContact(holder: ViewHolder, bean: ContactBean) {
        holder.setText(R.id.contact_name_tv, bean.nickname);
        val avatar = holder.findView<ImageView>(R.id.contact_iv);
        ImageLoader.with(RedPacketApplication.context).load(bean.imgUri, avatar);
        val tvInvite = holder.findView<TextView>(R.id.invite_tv);
        // hasInvite false shows invite_tv, and true hides it. Both cases set visibility, so the
        // label stays correct for every item bound to a holder.
        if(!bean.hasInvite) {
            tvInvite.visibility = View.VISIBLE;
        } else {
            tvInvite.visibility = View.GONE;
        }
    }

}
