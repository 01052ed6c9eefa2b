/*
 * Shows every member of one room as a vertical list, with pull-to-refresh and load-more paging.
 * The room id and game code come from the arguments, and loadMembers sends them to the presenter
 * with the current page, pageSize and user token. page, pageSize and totalPages form shared state.
 * onRefresh and onLoadMore set page before each request. onSuccess then overwrites page and
 * pageSize from the response and recomputes totalPages. A first page replaces the list, and later
 * pages append to it.
 */
package com.obdavex.redpacket.ui.fragment

import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.GroupMemberAdapter
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.LoadingDialog
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.mvp.contract.GroupMemberContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupMemberResponse
import com.obdavex.redpacket.mvp.presenter.GroupMemberPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_group_member.*
import java.io.Serializable

class GroupMemberFragment : BaseFragment(), GroupMemberContract.View, OnLoadMoreListener, OnRefreshListener {
    private lateinit var groupMemberAdapter: GroupMemberAdapter
    /**
     * Stays 0 until the first response arrives, so load-more does nothing before then because page
     * 1 < 0 is false.
     */
    private var totalPages = 0
    /**
     * Replaced only when arguments exist. A missing key also yields 0, so in practice a roomId is
     * always sent.
     */
    private var roomId: Int? = 0
    /**
     * Like roomId, this is never null once arguments exist; a missing key gives an empty string.
     */
    private var gameCode: String? = ""
    private val groupMembers = arrayListOf<GroupMemberResponse>()


    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
    }

    private val groupMemberPresenter: GroupMemberPresenter by lazy {
        GroupMemberPresenter()
    }

    init {
        groupMemberPresenter.attachView(this)
    }


    override fun loadData() {
        loadMembers()
    }

    private fun loadMembers() {
        val serverAddress: String = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address",
            ServerConfig.getBaseUrl()
        ).toString()
        val map = hashMapOf<String, Serializable>()
        // These let blocks skip only null values, so 0 and "" are still sent as parameters.
        gameCode?.let {
            map["code"] = it
        }
        roomId?.let {
            map["roomId"] = it
        }

        // page and pageSize are read when the request is built, so callers set page before
        // calling.
        map["page"] = page
        map["pageSize"] = pageSize
        map["token"] = RedPacketApplication.context.getUserToken()
        groupMemberPresenter.fetchGroupMembers(serverAddress + "api/getRoomMemberList", map)
    }

    override fun initView(view: View) {
        if (arguments != null) {
            // The same keys GroupInfoDetailFragment puts into its bundle.
            roomId = arguments?.getInt("extra_id", 0)
            gameCode = arguments?.getString("extra_game_code", "")

        }
        refresh_layout.setHeaderTriggerRate(0.8f)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)//设置下拉刷新监听
        refresh_layout.setOnLoadMoreListener(this)//设置上拉加载监听
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))//设置刷新Header
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))//设置加载更多Footer
        refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))
        setupRecyclerView()
    }

    /**
     * 每页多少条数据
     */
    private var pageSize = 15;
    /**
     * Starts at 1. pageSize above is only the requested size until the first response replaces it.
     */
    private var page = 1;

    private fun setupRecyclerView() {
        // The adapter gets groupMembers, which onSuccess clears or appends to before notifying.
        groupMemberAdapter = GroupMemberAdapter(mActivity, groupMembers, R.layout.layout_group_member)
        recycler_view.adapter = groupMemberAdapter
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.setItemAnimator(DefaultItemAnimator()) // 添加动画默认
        val divider = RecyclerViewDividerDecoration(
            mActivity, 0,
            dpToPx(mActivity, 1f), ContextCompat.getColor(mActivity, R.color.divider)
        )
        recycler_view.addItemDecoration(divider)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_member
    }

    override fun onSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<GroupMemberResponse>>>) {
        val commonDataResponse = baseResponse.data

        // Taking the page from the response keeps the counter in step with what the server
        // actually returned.
        page = commonDataResponse.page

        // The server's pageSize drives totalPages. For example, total 37 with pageSize 15 gives
        // 37/15 = 2, plus 1 for the remainder 7, so 3 pages; total 30 gives exactly 2.
        pageSize = commonDataResponse.pageSize
        // a partial last page counts as a whole page
        totalPages = (commonDataResponse.total / pageSize
                + if (commonDataResponse.total % pageSize != 0) 1 else 0)
        // Page 1 comes from the first load or a pull-to-refresh and replaces the list; any other
        // page appends.
        if (page == 1) {
            groupMembers.clear()
        }
        groupMembers.addAll(commonDataResponse.data)
        groupMemberAdapter.notifyDataSetChanged()

    }

    /**
     * Shows the message only; page keeps whatever value it was set to before the request.
     */
    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        // The page asked for was not loaded, so the next load-more asks for it again.
        page--
        showToast(errorMsg)
    }

    /**
     * The presenter drives this loading dialog: showLoading opens it and detachView dismisses it.
     */
    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    /**
     * With page 3 of 3, no request is sent and the footer just closes. Otherwise finishLoadMore
     * also runs right away, without waiting for the response.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (page < totalPages) {
            // This is advanced before the request. The response then sets page to what the server
            // returns, or onError steps it back.
            page++
            loadMembers()
        }
        refreshLayout.finishLoadMore()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes onSuccess clear the list before adding the fresh page.
        // finishRefresh likewise runs without waiting for the response.
        page = 1
        loadMembers()
        refreshLayout.finishRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter that init attached at construction.
        groupMemberPresenter.detachView()
    }
}
