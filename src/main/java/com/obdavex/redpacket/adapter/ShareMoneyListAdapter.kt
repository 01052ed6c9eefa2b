/*
 * Binds ShareMoneyListResponse items to rows that show a theme image, a title, a rating bar and a
 * click count. CommonAdapter inflates the layout and sends each bind through convert to
 * bindShareMoney.
 */
package com.obdavex.redpacket.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.RatingBar
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.common.CommonAdapter
import com.obdavex.redpacket.adapter.common.ViewHolder
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.model.bean.response.ShareMoneyListResponse
import java.util.ArrayList

class ShareMoneyListAdapter(context: Context, dataList: ArrayList<ShareMoneyListResponse>, layoutId: Int) : CommonAdapter<ShareMoneyListResponse>(context, dataList, layoutId) {


    override fun convert(holder: ViewHolder, data: ShareMoneyListResponse, position: Int) {
        bindShareMoney(holder, data)
    }

    private fun bindShareMoney(holder: ViewHolder, response: ShareMoneyListResponse) {
        // The views come from the holder's id cache, so later binds of a recycled row do not
        // search the view tree again.
        val iv: ImageView = holder.findView(R.id.share_iv)
        val ratingBar: RatingBar = holder.findView(R.id.share_rating_bar)
        ImageLoader.with(RedPacketApplication.context).load(response.themePath, iv)
        holder.setText(R.id.share_name_tv, response.title)
        // The rating is fixed at 5 on every row and does not depend on the response.
        ratingBar.rating = 5F
        // getClick() is turned into text before setText; for example, 120 shows as "120".
        holder.setText(R.id.share_browser_tv, response.click.toString())
    }


}
