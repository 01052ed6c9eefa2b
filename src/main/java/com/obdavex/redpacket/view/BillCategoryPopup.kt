/*
 * A full-width popup that offers bill categories in a three-column grid, built in init from
 * R.layout.layout_bill_category and BillCategoryAdapter. Selection is single-choice: a tap clears
 * hasSelect on every entry, marks the tapped one, refreshes the grid, reports it to
 * onItemPopClickListener and dismisses. The cancel text calls the optional OnCancelClickListener
 * from setOnCancelClickListener before dismissing. Because hasSelect is written on the caller's
 * BillCategoryResponse objects, the mark stays in that list after the popup closes.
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
import android.view.ViewGroup
import android.widget.PopupWindow
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.BillCategoryAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.listener.OnCancelClickListener
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.model.bean.response.BillCategoryResponse
import com.obdavex.redpacket.utils.dpToPx

/**
 * 选择账单分类包装类
 *
 */
class BillCategoryPopup(private val mContext: Context, val billCategoryList: ArrayList<BillCategoryResponse>, val onItemPopClickListener: OnItemPopClickListener<BillCategoryResponse>): PopupWindow(){

    private lateinit var billCategoryAdapter: BillCategoryAdapter

    /**
     * Three vertical columns, created lazily on first use in setupRecyclerView.
     */
    private  val gridLayoutManager: GridLayoutManager by lazy { GridLayoutManager(mContext, 3,  GridLayoutManager.VERTICAL, false) }

    /**
     * Optional; when it is unset, cancel only dismisses.
     */
    private var onCancelClickListener: OnCancelClickListener? = null

    init {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_bill_category, null)
        isOutsideTouchable = true
        contentView = inflate
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        animationStyle = R.style.pop_bill_category
        // An empty BitmapDrawable gives the window a background, which PopupWindow on older
        // Android releases needs before outside taps dismiss it.
        setBackgroundDrawable(BitmapDrawable())

        setupRecyclerView(inflate)

        val textView = inflate.findViewById<View>(R.id.cancel_tv)
        textView.setOnClickListener {
            if (null != onCancelClickListener) {
                onCancelClickListener?.onCancelClick()
            }
            dismiss()
        }
    }

    private fun setupRecyclerView(inflate: View) {
        val categoryRecyclerView = inflate.findViewById<RecyclerView>(R.id.record_category_recycler_view)
        billCategoryAdapter = BillCategoryAdapter(mContext, billCategoryList, R.layout.item_fixed_money)
        categoryRecyclerView.adapter = billCategoryAdapter
        categoryRecyclerView.layoutManager = gridLayoutManager
        categoryRecyclerView.itemAnimator = DefaultItemAnimator()
        // Cells are spaced by 15 dp of white, converted to pixels with dpToPx.
        categoryRecyclerView.addItemDecoration(RecyclerViewDividerDecoration(mContext, 2,
                dpToPx(mContext, 15f), ContextCompat.getColor(mContext, R.color.white)))

        //设置点击事件
        billCategoryAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(item: Any?, position: Int) {
                // Example: with three categories and the second one already selected, tapping
                // position 0 clears every flag and sets hasSelect on index 0 only, then
                // notifyDataSetChanged redraws every cell.
                for (billCategory in billCategoryList) {
                    billCategory.hasSelect = false
                }
                billCategoryList[position].hasSelect = true
                billCategoryAdapter.notifyDataSetChanged()
                // position indexes billCategoryList directly, so the adapter must show this same
                // list in the same order.
                val billCategory = billCategoryList[position]
                if (null != onItemPopClickListener) {
                    onItemPopClickListener?.onItemPopClick(billCategory)
                }
                // Dismissal comes after the callback, so the listener already sees the updated
                // hasSelect flags.
                dismiss()
            }

        })
    }

    /**
     * Can be set any time before the cancel tap; a later call replaces the earlier listener.
     */
    fun setOnCancelClickListener(onCancelClickListener: OnCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener
    }
}
