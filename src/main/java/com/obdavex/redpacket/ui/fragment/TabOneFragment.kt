/*
 * Shows a help-center list as an accordion in which at most one entry is open at a time. initView
 * builds four placeholder entries and binds them to a vertical list with 1dp dividers. A tap
 * collapses every entry, then expands the tapped one and redraws the list. loadData does nothing,
 * so the content is fixed.
 */
package com.obdavex.redpacket.ui.fragment

import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.adapter.HelpCenterAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.mvp.model.bean.response.HelpCenterResponse
import com.obdavex.redpacket.utils.dpToPx
import kotlinx.android.synthetic.main.fragment_tab_help_center.*

class TabOneFragment : BaseFragment() {

    private val helpCenterList = ArrayList<HelpCenterResponse>()
    private lateinit var helpCenterAdapter: HelpCenterAdapter

    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_help_center
    }

    override fun loadData() {
    }

    override fun initView(view: View) {
        // The range 0..3 is inclusive, giving four entries, title0 to title3. helpCenterList is a
        // field that is never cleared, so each further initView call appends four more.
        for (i in 0 .. 3) {
            val bean = HelpCenterResponse(false, "title$i", "content$i")
            helpCenterList.add(bean)
        }
        helpCenterAdapter = HelpCenterAdapter(mActivity, helpCenterList, R.layout.item_help_center)
        recycler_view.apply {
            adapter = helpCenterAdapter
            layoutManager = linearLayoutManager
            itemAnimator = DefaultItemAnimator()
        }

        val dividerDecoration = RecyclerViewDividerDecoration(mActivity, LinearLayoutManager.HORIZONTAL,
            dpToPx(mActivity, 1f), ContextCompat.getColor(mActivity, R.color.divider))
        recycler_view.apply {
            addItemDecoration(dividerDecoration)
        }

        helpCenterAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Every flag is cleared first so only the tapped entry ends up expanded. Tapping
                // the entry that is already open leaves it open.
                for (bean: HelpCenterResponse in helpCenterList) {
                    bean.isExpanded = false
                }

                helpCenterList[position].isExpanded = true
                // A full notifyDataSetChanged redraws every row, both the one collapsed and the
                // one expanded.
                helpCenterAdapter.notifyDataSetChanged()
            }
        })
    }

}
