/*
 * Shows the user's red packet records as a paged list for one chosen month and one direction
 * (received or sent), with a summary header above it. The title-bar popup, the month picker,
 * pull-to-refresh and load-more each change the shared fields type, time and page and then go
 * through requestRecords to the presenter. The presenter answers through onRedPacketRecordSuccess,
 * which fills the header, recomputes pageCount and replaces or extends records. The presenter is
 * attached when the fragment is constructed and detached in onDestroy.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.RedPacketRecordAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BtnBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.listener.OnDateClickListener
import com.obdavex.redpacket.listener.OnItemBtnClickListener
import com.obdavex.redpacket.mvp.contract.RedPacketRecordContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketRecord
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketRecordResponse
import com.obdavex.redpacket.mvp.presenter.RedPacketRecordPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.ClickUtils
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.CommonBtnPopupWindow
import com.obdavex.redpacket.view.YearMonthPopupWindow
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_red_packet_record.*
import java.io.Serializable

class RedPacketRecordFragment : BaseFragment(), RedPacketRecordContract.View, OnLoadMoreListener, OnRefreshListener {

    /**
     * Built in initView before the title-bar button that toggles it is wired, so the lateinit is
     * set before any click can reach it.
     */
    private lateinit var commonBtnPopWindow: CommonBtnPopupWindow

    /**
     * Backing list handed to the adapter; it is cleared when a response reports page 1 and
     * appended to otherwise.
     */
    private val records = ArrayList<RedPacketRecord>()
    private val linearLayoutManager by lazy { LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) }
    private val redPacketRecordPresenter by lazy { RedPacketRecordPresenter() }
    private lateinit var redPacketRecordAdapter: RedPacketRecordAdapter
    /**
     * Overwritten by the page number in each response, so later load-more requests continue from
     * the server's value.
     */
    private var page = 1
    private var pageSize = 15
    /**
     * Stays 0 until the first response arrives, so a load-more before then only shows the
     * no-more-data toast.
     */
    private var pageCount = 0
    /**
     * 1 selects received records and 2 sent ones; it is sent as a request parameter and chosen
     * from the title-bar popup.
     */
    private var type = 1
    /**
     * Starts as today's date in yyyy-MM-dd form; the month picker later replaces it with the first
     * day of the chosen month.
     */
    private var time: String = DateUtils.formatDate("yyyy-MM-dd", System.currentTimeMillis())
    private var redPacketId: String? = ""
    /**
     * Read from the arguments and passed on unchanged to the detail page.
     */
    private var gameCode: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_red_packet_record
    }

    /**
     * Attaching at construction means the presenter already has its view before initView runs; it
     * is detached only in onDestroy, not in onDestroyView.
     */
    init {
        redPacketRecordPresenter.attachView(this)
    }

    /**
     * Resetting to page 1 makes the next response replace the list instead of appending to it.
     */
    override fun loadData() {
        page = 1
        requestRecords()
    }

    /**
     * Sends the current type, time, page and pageSize, so callers must set those fields before
     * calling.
     */
    private fun requestRecords() {
        val params = HashMap<String, Serializable>()
        params["type"] = type
        params["time"] = time
        params["page"] = page
        params["pageSize"] = pageSize
        params["token"] = RedPacketApplication.instance.getUserToken()
        // The path is appended directly, so the stored address needs a trailing slash.
        // ServerConfig.getBaseUrl() is used when no address is stored.
        val baseUrl = PreferenceUtils.get(RedPacketApplication.instance, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        redPacketRecordPresenter.requestRedPacketRecords(baseUrl + "api/getMyRedPacketRecordList", params)
    }

    override fun initView(view: View) {
        // Both extras fall back to an empty string when the key is missing.
        arguments?.let {
            redPacketId = arguments?.getString("extra_id", "")
            gameCode = arguments?.getString("extra_game_code", "")
        }

        titleBar?.setRightBtnVisibility(View.GONE)
        titleBar?.setRightImgBtnVisibility(View.VISIBLE)
        titleBar?.setRightBackground(R.drawable.icon_more_point)

        // Toggles the type popup, dropping it 5dp below the title bar.
        titleBar?.setRightBtnListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (commonBtnPopWindow.isShowing) {
                    commonBtnPopWindow.dismiss()
                } else {
                    if (titleBar != null)
                        commonBtnPopWindow.showAsDropDown(titleBar, 0, dpToPx(mActivity, 5f), 5)
                }
            }
        })

        refresh_layout.setHeaderTriggerRate(0.8f)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)//刷新监听
        refresh_layout.setOnLoadMoreListener(this)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))
        refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))

        val popBtnBeanList = ArrayList<BtnBean>()
        popBtnBeanList.add(BtnBean(0, mActivity.getString(R.string.red_packet_in)))
        popBtnBeanList.add(BtnBean(0, mActivity.getString(R.string.red_packet_out)))
        // Popup id 0 becomes type 1 and id 1 becomes type 2; any other id leaves type unchanged
        // but still reloads from page 1.
        commonBtnPopWindow = CommonBtnPopupWindow(mActivity, popBtnBeanList, object : OnItemBtnClickListener {
            override fun onItemPopClick(id: Int) {
                when (id) {
                    0 -> type = 1
                    1 -> type = 2
                }
                loadData()
            }
        })

        initRecyclerView()

        // time is in yyyy-MM-dd form, so the first two parts give the yyyy-MM label.
        val dateParts = time.split("-")
        time_range_tv.text = dateParts.get(0) + "-" + dateParts.get(1)

        time_range_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new month picker is created on each click.
                var dateClickPopWindow = YearMonthPopupWindow(mActivity, onDateClickListener = object : OnDateClickListener {
                    override fun onDateClick(year: Int, month: Int, day: Int) {
                        // Records are requested from the first day of the chosen month
                        time = year.toString() + "-" + (if (month.toString().length == 1) "0" + month else month) + "-" + "01"
                        // A one-digit month is zero-padded, so month 3 appears as "03" and the
                        // label keeps the yyyy-MM form.
                        time_range_tv.text = year.toString() + "-" + (if (month.toString().length == 1) "0" + month else month)
                        loadData()
                    }
                })
                dateClickPopWindow.showAsDropDown(time_range_tv)
            }
        })

    }

    private fun initRecyclerView() {
        redPacketRecordAdapter = RedPacketRecordAdapter(mActivity, records, R.layout.layout_red_packet_record)
        recycler_view.adapter = redPacketRecordAdapter
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        // Draws a 1dp divider between rows.
        var recyclerViewDividerDecoration = RecyclerViewDividerDecoration(mActivity, 0, dpToPx(mActivity, 1f), ContextCompat.getColor(mActivity, R.color.divider))
        recycler_view.addItemDecoration(recyclerViewDividerDecoration)

        redPacketRecordAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Ignores rapid repeated taps so the detail page is not opened twice.
                if (ClickUtils.isRepeatClick) return
                val record = records.get(position)
                record?.let {
                    val bundle = Bundle()
                    // The detail page gets the record's redPacketSn as its id, along with the game
                    // code from this fragment's arguments and the record's ext.
                    bundle.putString("extra_id", record.redPacketSn)
                    bundle.putString("extra_game_code", gameCode)
                    bundle.putString("extra_ext", it.ext)
                    mActivity.startFragmentActivity(mActivity.getString(R.string.red_packet_detail), bundle, RedPacketDetailFragment::class.java)
                }
            }
        })
    }

    override fun showLoading() {
        // Shows the loading dialog; detachView below dismisses it.
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    override fun onRedPacketRecordSuccess(baseResponse: BaseResponse<RedPacketRecordResponse>) {
        val data = baseResponse.data

        val recordType = data.type
        // Type 1 fills the received total, grab count and lucky count; type 2 fills the sent total
        // and count; any other type leaves the header as it was.
        if (recordType == 1) {
            nickname_tv.text = data.myNickname + "总共收到"
            money_tv.text = "￥" + formatMoney(data.robMoneySum)
            obtain_ll.visibility = View.VISIBLE
            send_red_packet_num_tv.visibility = View.GONE

            obtain_red_packet_num_tv.text = data.robCount.toString()
            obtain_lucky_tv.text = data.luckyCount.toString()
        } else if (recordType == 2) {
            nickname_tv.text = data.myNickname + "总共发出"
            money_tv.text = "￥" + formatMoney(data.sendMoneySum)
            obtain_ll.visibility = View.GONE
            send_red_packet_num_tv.visibility = View.VISIBLE

            send_red_packet_num_tv.text = "发出红包总数" + data.sendCount + "个"
        }

        ImageLoader.with(RedPacketApplication.instance).loadRounded(
                data.myAvatar,
                avatar_iv, dpToPx(mActivity, 5f))

        // The paging state comes from the response, not from the values that were requested.
        page = data.page
        pageSize = data.pageSize
        // Rounds up: total 31 with pageSize 15 gives 2 + 1 = 3 pages, while total 30 gives exactly
        // 2.
        pageCount = data.total / pageSize + if (data.total % pageSize == 0) 0 else 1
        // A first-page response replaces the list, for example after a type or month change; later
        // pages are appended.
        if (page == 1) {
            records.clear()
        }
        records.addAll(data.data)
        // The adapter's type follows the response so that rows match the direction that was
        // loaded.
        redPacketRecordAdapter.type = data.type
        redPacketRecordAdapter.notifyDataSetChanged()
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        // Shows the server's message; the list and header keep their previous contents.
        showToast(errorMsg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter from calling back into this fragment after it is destroyed.
        redPacketRecordPresenter.detachView()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
        // The spinner is closed right away instead of waiting for the response.
        refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Requests the next page only while pages remain: with pageCount 3, page 2 loads page 3,
        // and page 3 shows the no-more-data toast.
        if (page < pageCount) {
            page++
            requestRecords()
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }
        // Always called, whether or not a request was sent, so the footer never stays in the
        // loading state.
        refreshLayout.finishLoadMore()
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
