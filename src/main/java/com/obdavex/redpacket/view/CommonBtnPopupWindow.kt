/*
 * Shows a vertical list of buttons in a popup and reports which position was tapped. The
 * constructor inflates the layout and sets the popup flags, then setupRecyclerView binds btnList
 * to a BtnAdapter. An item click passes its position to onItemPopClickListener and then dismisses
 * the popup, so a choice always closes the window.
 */
package com.obdavex.redpacket.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.BtnAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.bean.BtnBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.listener.OnItemBtnClickListener
import com.obdavex.redpacket.utils.dpToPx
import java.util.ArrayList

class CommonBtnPopupWindow(private val mContext: Context, private val btnList: ArrayList<BtnBean>, val onItemPopClickListener: OnItemBtnClickListener) : PopupWindow() {

    /**
     * Lazily created, but first read inside setupRecyclerView during construction. It stacks
     * buttons top to bottom without reversal.
     */
    private val linearLayoutManager by lazy { LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) }
    private val popLayout: PopLayout

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_common_btn, null)
        contentView = view

        this.width = LinearLayout.LayoutParams.WRAP_CONTENT
        this.height = LinearLayout.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isTouchable = true
        // Focusable plus outside-touchable lets a tap outside the window close it. On older
        // platform levels, PopupWindow only handles outside touches and the back key when a
        // background drawable is set, hence the empty ColorDrawable below.
        this.isOutsideTouchable = true
        this.animationStyle = R.style.pop_bill_category
        this.setBackgroundDrawable(ColorDrawable())
        // Returning false consumes nothing, so each touch goes on to the popup's normal handling.
        this.setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return false
            }
        })
        popLayout = view.findViewById<PopLayout>(R.id.pop_layout)

        //初始化RecyclerView
        setupRecyclerView(view);
    }

    private lateinit var btnAdapter: BtnAdapter
    /**
     * Assigns the lateinit btnAdapter, so it must run in init before anything reads that field.
     */
    private fun setupRecyclerView(view: View) {

        val btnRecycler = view.findViewById<RecyclerView>(R.id.btn_recycler_view)

        btnAdapter = BtnAdapter(mContext, btnList, R.layout.item_btn)
        btnRecycler.adapter = btnAdapter
        btnRecycler.layoutManager = linearLayoutManager
        btnRecycler.itemAnimator =  DefaultItemAnimator()

        btnRecycler.addItemDecoration(RecyclerViewDividerDecoration(mContext, LinearLayout.HORIZONTAL, dpToPx(mContext, 1f), ContextCompat.getColor(mContext, R.color.divider)))

        btnAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(item: Any?, position: Int) {
                // Only the position is passed on, not the BtnBean, so the listener maps it back
                // into its own list.
                onItemPopClickListener.onItemPopClick(position)
                dismiss()
            }
        })
    }

}
