/*
 * Shows one red packet's summary and the paged list of who grabbed it. loadData asks the title
 * presenter for the packet info. Its success callback fills the header views, stores robTime and
 * the game code, then asks the detail presenter for the rob list. Each rob-list response is added
 * to robLogs, which backs the adapter, and a page-1 response clears the list first.
 * Pull-to-refresh resets page to 1 and repeats the whole chain, while load-more moves to the next
 * page only while pages remain.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.RedPacketDetailAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.contract.RedPacketTitleContract
import com.obdavex.redpacket.mvp.contract.RobRedPacketLogContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketTitleResponse
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketLog
import com.obdavex.redpacket.mvp.presenter.RedPacketDetailPresenter
import com.obdavex.redpacket.mvp.presenter.RedPacketTitlePresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.io.Serializable

class RedPacketDetailFragment : BaseFragment(), RobRedPacketLogContract.View, RedPacketTitleContract.View,
        OnLoadMoreListener, OnRefreshListener {

    private lateinit var redPacketDetailAdapter: RedPacketDetailAdapter
    /**
     * Filled from the fragment arguments in initView and sent as "sn" in both requests.
     */
    private var redPacketId: String? = ""
    private var gameCode: String? = ""
    private var ext: String? = ""
    /**
     * One-based page index; each rob-list response overwrites it with the page the server reports.
     */
    private var page: Int = 1
    private var pageSize = 50
    /**
     * Stays 0 until the first rob-list response, so load-more before then always shows the
     * no-more-data toast.
     */
    private var totalPages: Int = 0
    /**
     * Null until the packet info arrives; loadRobList sends nothing while it is null, so the title
     * request must finish first.
     */
    private var robTime: String? = null
    /**
     * The adapter receives this same list, so it is changed in place and then announced with
     * notifyDataSetChanged rather than replaced.
     */
    private val robLogs: ArrayList<RobRedPacketLog> = ArrayList()

    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
    }

    private val redPacketDetailPresenter by lazy {
        RedPacketDetailPresenter()
    }

    private val redPacketTitlePresenter by lazy {
        RedPacketTitlePresenter()
    }

    /**
     * Runs at construction, before any view exists; touching the lazy presenters here creates them
     * and attaches this fragment as their view.
     */
    init {
        redPacketDetailPresenter.attachView(this)
        redPacketTitlePresenter.attachView(this)
    }


    override fun getLayoutId(): Int = R.layout.fragment_red_packet_detail

    override fun loadData() {
        // 加载红包数据
        loadRedPacketInfo()
    }

    private fun loadRedPacketInfo() {
        // The stored line address falls back to ServerConfig.getBaseUrl(), and the API path is appended
        // directly, so the address must end with a slash.
        val baseUrl = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl())
        val params = HashMap<String, Serializable>()
        // 红包id
        redPacketId?.let { params["sn"] = it }
        // getString with a default gives "" rather than null when the key is missing, so "ext" is
        // normally sent, possibly empty.
        ext?.let { params["ext"] = it }
        params["token"] = RedPacketApplication.context.getUserToken()

        // The response arrives in onRedPacketTitleSuccess, which starts the rob-list request.
        redPacketTitlePresenter.requestRedPacketTitle(baseUrl.toString() + "api/getRedPacketInfo", params)
    }

    override fun initView(view: View) {
        if (arguments != null) {
            // When arguments is null, all three fields keep their initial "" values.
            redPacketId = arguments?.getString("extra_id", "")
            gameCode = arguments?.getString("extra_game_code", "")
            ext = arguments?.getString("extra_ext", "")
        }

        if (titleBar != null) {
            titleBar?.setBgColor(ContextCompat.getColor(mActivity, R.color.common_bg_sex))
            titleBar?.setRightBtnVisibility(View.VISIBLE)
            titleBar?.setRightBtnText(mActivity.getString(R.string.red_packet_record))
            titleBar?.setRightBtnTextSize(TypedValue.COMPLEX_UNIT_SP, 15)
            // Uses the current gameCode, which the packet-info response may have replaced after
            // the view was set up.
            titleBar?.setRightBtnListener(View.OnClickListener {
                val bundle = Bundle()
                // 红包id
                bundle.putString("extra_id", redPacketId)
                bundle.putString("extra_game_code", gameCode)
                mActivity.startFragmentActivity(mActivity.getString(R.string.red_packet_record), bundle, RedPacketRecordFragment::class.java)
            })
        }

        // Each setting looks the refresh layout up again by id; they all apply to the same view.
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setHeaderTriggerRate(0.5f)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setReboundDuration(0)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(ClassicsHeader(mActivity))
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshFooter(ClassicsFooter(mActivity))
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setPrimaryColors(resources.getColor(R.color.common_bg))

        setupRecyclerView(view)
    }

    private fun setupRecyclerView(view: View) {
        // Must run after the arguments are read; gameCode is "" or the argument value here, so the
        // non-null assertion holds.
        redPacketDetailAdapter = RedPacketDetailAdapter(mActivity, gameCode!!, robLogs, R.layout.layout_red_packet_detail)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = redPacketDetailAdapter
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
        view.findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        view.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(RecyclerViewDividerDecoration(
            mActivity, 0, dpToPx(mActivity, 1f), ContextCompat.getColor(mActivity, R.color.divider)))
        redPacketDetailAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // No action on item click
            }
        })
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    override fun onError(code: Int, errorMsg: String) {

    }

    // Load more
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With totalPages 3: from page 2 it asks for page 3, and from page 3 it only shows the
        // toast.
        if (page < totalPages) {
            page++
            loadRobList()
        } else showToast(mActivity.getString(R.string.no_more_data))
        // The footer is closed at once, without waiting for the request to return.
        refreshLayout.finishLoadMore()
    }

    // Refresh
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // 获取title
        page = 1
        // Refreshes the header first; the rob list follows from the title callback with page still
        // 1, so the old rows get cleared.
        loadData()
        // Like load-more, the header is closed before the new data arrives.
        refreshLayout.finishRefresh()
    }

    override fun onFailure(errorMsg: String, code: Int) {

    }

    override fun onRobRedPacketLogError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onRobRedPacketLogSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<RobRedPacketLog>>>) {
        val data = baseResponse.data
        page = data.page
        pageSize = data.pageSize
        // Ceiling division: total 101 with pageSize 50 gives 2 + 1 = 3 pages, and total 100 gives
        // exactly 2.
        totalPages = data.total / pageSize + if (data.total % pageSize != 0) 1 else 0

        // Page 1 replaces the rows, and later pages append, so a refresh never duplicates entries.
        if (page == 1) robLogs.clear()
        robLogs.addAll(data.data)
        redPacketDetailAdapter.notifyDataSetChanged()
    }

    override fun onRedPacketTitleSuccess(baseResponse: BaseResponse<RedPacketTitleResponse>) {
        val data = baseResponse.data
        // If the response has no gamePlayInfo, a fixed code is used, and the adapter gets the same
        // value so its rows match.
        gameCode = if (data.gamePlayInfo == null) "hlsl" else data.gamePlayInfo.gameCode
        redPacketDetailAdapter.gameCode = gameCode!!

        val redPacketInfo = data.redPacketInfo
        // Header views are found through the fragment's root view, which must still exist when
        // this callback runs.
        ImageLoader.with(RedPacketApplication.context).loadRounded(redPacketInfo.avatar, view!!.findViewById(R.id.avatar_iv), dpToPx(mActivity, 5f))
        view!!.findViewById<TextView>(R.id.nickname_tv).text = redPacketInfo.nickname.toString()
        view!!.findViewById<TextView>(R.id.title_tv).text = "￥" + redPacketInfo.title
        // Reads as claimed/total count, then grabbed amount over total amount; only the total
        // amount passes through formatMoney.
        view!!.findViewById<TextView>(R.id.total_tv).text = "已领取" + redPacketInfo.robCount + "/" + redPacketInfo.redPacketCount + "个，共" + redPacketInfo.robMoney + "/" + formatMoney(redPacketInfo.money)  + "元"

        robTime = data.robTime
        // Starts the rob-list request now that robTime is known.
        loadRobList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching both presenters pairs with the attach calls in the initializer.
        redPacketDetailPresenter.detachView()
        redPacketTitlePresenter.detachView()

    }

    /**
     * Sends the current page and pageSize; the server's reply may change both, and the new values
     * are used on the next call.
     */
    private fun loadRobList() {
        if (robTime != null) {
            val baseUrl = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl())
            val params = HashMap<String, Serializable>()
            redPacketId?.let { params["sn"] = it }
            params["robTime"] = robTime.toString()
            params["page"] = page
            params["pageSize"] = pageSize
            params["token"] = RedPacketApplication.context.getUserToken()

            redPacketDetailPresenter.requestRedPacketDetail(baseUrl.toString() + "api/getRobList", params)
        }
    }
}
