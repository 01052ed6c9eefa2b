/*
 * A full-width popup that lists bank cards: the constructor inflates R.layout.layout_bank_card,
 * configures the window, and binds the given list to a vertical RecyclerView through
 * BankCardAdapter. Tapping a row hands the matching BankCardResponse to onItemPopClickListener and
 * then dismisses the popup. The cancel text only dismisses it, with no callback.
 */
package com.obdavex.redpacket.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.BankCardAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.model.bean.response.BankCardResponse
import com.obdavex.redpacket.utils.dpToPx

/**
 * Popup for picking a bank card
 *
 */
class BankCardPopup(private val mContext: Context, val bankCardList: ArrayList<BankCardResponse>, val onItemPopClickListener: OnItemPopClickListener<BankCardResponse>): PopupWindow() {
    
    /**
     * Created lazily on first access, which happens in setupRecyclerView during init, after
     * mContext is already set.
     */
    private  val linearLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) }

    /**
     * Assigned in setupRecyclerView during init, so it is set before any caller can reach the
     * popup.
     */
    private lateinit var bankCardAdapter: BankCardAdapter

    init {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_bank_card, null)
        isOutsideTouchable = true
        contentView = inflate
        // Width fills the parent and height wraps the list content; the animation style is the
        // same one BillCategoryPopup uses.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        animationStyle = R.style.pop_bill_category

        setupRecyclerView(inflate)

        val textView = inflate.findViewById<View>(R.id.cancel_tv)
        textView.setOnClickListener {
            dismiss()
        }
    }

    private fun setupRecyclerView(inflate: View) {
        val bankCardRecyclerView = inflate.findViewById<RecyclerView>(R.id.bank_card_recycler_view)
        bankCardAdapter = BankCardAdapter(mContext, bankCardList, R.layout.item_bank_card)
        bankCardRecyclerView.adapter = bankCardAdapter
        bankCardRecyclerView.layoutManager = linearLayoutManager
        bankCardRecyclerView.itemAnimator = DefaultItemAnimator()
        // Rows are separated by 1 dp dividers in the common_bg colour, converted to pixels with
        // dpToPx.
        bankCardRecyclerView.addItemDecoration(RecyclerViewDividerDecoration(mContext, 0,
                dpToPx(mContext, 1f), ContextCompat.getColor(mContext, R.color.common_bg)))

        //设置点击事件
        bankCardAdapter.setOnItemClickListener(object : OnItemClickListener{
            // The clicked item argument is ignored and position indexes bankCardList, so the
            // adapter must show this same list in the same order.
            override fun onItemClick(item: Any?, position: Int) {
                val bankCard = bankCardList[position]
                if (null != onItemPopClickListener) {
                    onItemPopClickListener?.onItemPopClick(bankCard)
                }
                // Dismissal follows the callback, so the listener runs while the popup is still
                // showing.
                dismiss()
            }
        })
    }

}
