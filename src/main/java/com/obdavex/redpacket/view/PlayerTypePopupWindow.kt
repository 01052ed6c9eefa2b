/*
 * Shows a popup grid of player types in three columns. Tapping a type marks it as the only
 * selected one, reports it to the listener and closes the popup. The init block sets up the window
 * and then the RecyclerView through setupRecyclerView. cancelListener is optional and is set after
 * construction through setOnCancelClickListener. It runs only when the cancel view is tapped, not
 * when the popup is dismissed another way.
 */
package com.obdavex.redpacket.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.obdavex.redpacket.adapter.PlayerTypeAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.bean.PlayerTypeBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.listener.OnCancelClickListener
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.utils.dpToPx

class PlayerTypePopupWindow(private val mContext: Context, val playerTypeList: ArrayList<PlayerTypeBean>, val onItemPopClickListener: OnItemPopClickListener<PlayerTypeBean>) : PopupWindow() {
    private var cancelListener: OnCancelClickListener? = null

    /**
     * Three columns with vertical scrolling, created on first use inside setupRecyclerView.
     */
    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false)
    }
    /**
     * Assigned in setupRecyclerView, which runs from init, so it is set before any item click can
     * reach it.
     */
    private lateinit var playerTypeAdapter: PlayerTypeAdapter

    init {
        val contentView =
            LayoutInflater.from(mContext).inflate(com.obdavex.redpacket.R.layout.layout_player_type, null)
        isOutsideTouchable = true
        this.contentView = contentView
        width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        animationStyle = com.obdavex.redpacket.R.style.pop_bill_category
        setBackgroundDrawable(BitmapDrawable())

        setupRecyclerView(contentView)
        contentView.findViewById<View>(com.obdavex.redpacket.R.id.cancel_tv).setOnClickListener {
            // Runs the optional callback before closing; when none has been set, cancel only
            // dismisses.
            cancelListener?.onCancelClick()
            dismiss()
        }
    }

    fun setOnCancelClickListener(onCancelClickListener: OnCancelClickListener) {
        cancelListener = onCancelClickListener
    }

    private fun setupRecyclerView(view: View) {
        val recordCategoryRecycler = view.findViewById<RecyclerView>(com.obdavex.redpacket.R.id.record_category_recycler_view)
        playerTypeAdapter = PlayerTypeAdapter(mContext, playerTypeList,
            com.obdavex.redpacket.R.layout.item_fixed_money)
        recordCategoryRecycler.adapter = playerTypeAdapter
        recordCategoryRecycler.layoutManager = gridLayoutManager
        recordCategoryRecycler.itemAnimator = DefaultItemAnimator()
        // Adds spacing of 15 dp, converted to pixels for the current density and drawn in white.
        recordCategoryRecycler.addItemDecoration(RecyclerViewDividerDecoration(mContext,
            2, dpToPx(mContext, 15f),
            ContextCompat.getColor(mContext, com.obdavex.redpacket.R.color.white)
        ))
        playerTypeAdapter.setOnItemClickListener(object: OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Clears every flag first so exactly one bean is selected after the tap. The list
                // is changed in place, so the same list object the caller passed in also carries
                // the choice.
                for (bean in playerTypeList) {
                    bean.hasSelect = false
                }
                playerTypeList[position].hasSelect = true
                // Redraws all items so the highlight on the previous selection goes away.
                playerTypeAdapter.notifyDataSetChanged()
                val bean = playerTypeList[position]
                // The reported bean already has hasSelect set to true, and the window then closes.
                onItemPopClickListener?.onItemPopClick(bean)
                dismiss()
            }
        })
    }
}
