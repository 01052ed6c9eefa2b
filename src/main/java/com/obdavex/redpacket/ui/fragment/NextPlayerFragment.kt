/*
 * Shows a paged list of subordinate players, filtered by a chosen player type and an optional
 * account text, together with team and direct-recruit totals. Pull-to-refresh resets to page 1 and
 * load-more moves to the next page; both go through requestNextPlayers, which builds the query and
 * passes it to the presenter. The presenter reports back through onSuccess. onSuccess updates the
 * totals, takes the page position and page count from the response, and replaces or extends the
 * nextPlayers list that the adapter displays. Picking a type in the popup or tapping search starts
 * a refresh, so a filter change restarts from page 1.
 */
package com.obdavex.redpacket.ui.fragment

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.NextPlayerAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.PlayerTypeBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.listener.OnCancelClickListener
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.contract.NextPlayerContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.NextPlayerBean
import com.obdavex.redpacket.mvp.model.bean.response.NextPlayerResponse
import com.obdavex.redpacket.mvp.presenter.NextPlayerPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.PlayerTypePopupWindow
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_next_player.*
import java.io.Serializable

/**
 * @des 下级玩家
 */

class NextPlayerFragment : BaseFragment(), View.OnClickListener, NextPlayerContract.View, OnRefreshListener, OnLoadMoreListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_next_player
    }

    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
    }

    private val nextPlayerPresenter: NextPlayerPresenter by lazy {
        NextPlayerPresenter()
    }

    private lateinit var playerAdapter: NextPlayerAdapter

    private var selectedPlayerType: PlayerTypeBean? = null

    private val playerTypes = ArrayList<PlayerTypeBean>()

    private val nextPlayers = ArrayList<NextPlayerBean>()

    /**
     * Attaches the fragment to the presenter when the fragment is constructed, so presenter
     * callbacks can reach it; onDestroy detaches it again.
     */
    init {
        nextPlayerPresenter.attachView(this)
    }

    /**
     * Page last requested, starting at 1; each successful response overwrites it with the page the
     * server reports.
     */
    private var pageIndex: Int = 1

    private var pageSize: Int = 10

    /**
     * Total number of pages, computed in onSuccess; it starts at 1, so load-more before any
     * response only shows the no-more-data toast.
     */
    private var pageCount: Int = 1

    /**
     * Refreshed from user_et on every request, so the search uses whatever text is in the field at
     * that moment.
     */
    private var searchAccount: String = ""

    override fun initView(view: View) {

        refresh_layout.setHeaderTriggerRate(0.8f)  //触发刷新距离 0.8 倍的 Header.. 的高度.
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setOnLoadMoreListener(this)
        refresh_layout.setEnableLoadMore(true)   //允许加载更多

        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))
        refresh_layout.setPrimaryColors(*intArrayOf(resources.getColor(R.color.common_bg)))
        refresh_layout.autoRefresh()

        // The first type is created selected and becomes the default filter; whichever type is
        // selected is later sent as the isAgent parameter.
        val allPlayerType = PlayerTypeBean(0, "所有玩家", "", "", true)
        val agentPlayerType = PlayerTypeBean(1, "代理用户", "", "")
        val memberPlayerType = PlayerTypeBean(2, "会员用户", "", "")
        playerTypes.add(allPlayerType)
        playerTypes.add(agentPlayerType)
        playerTypes.add(memberPlayerType)
        selectedPlayerType = allPlayerType

        if (null != selectedPlayerType) {
            player_tv.text = selectedPlayerType!!.name
        }

        setupRecyclerView()

        player_ll.setOnClickListener(this)
        search_iv.setOnClickListener(this)

    }

    private fun setupRecyclerView() {
        playerAdapter = NextPlayerAdapter(mActivity, nextPlayers, R.layout.item_player)
        bill_record_recycler_view.adapter = playerAdapter
        bill_record_recycler_view.layoutManager = linearLayoutManager
        bill_record_recycler_view.itemAnimator = DefaultItemAnimator()
        val dividerDecoration = RecyclerViewDividerDecoration(mActivity, 2, R.drawable.divider_shape_two)
        bill_record_recycler_view.addItemDecoration(dividerDecoration)
        playerAdapter.setOnItemClickListener(object : OnItemClickListener {

            override fun onItemClick(item: Any?, position: Int) {

            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.search_iv -> refresh_layout.autoRefresh()
            R.id.player_ll -> {
                // A new popup is built on every tap from the same playerTypes list; choosing an
                // entry updates the label and reloads from page 1.
                var playerTypePopupWindow = PlayerTypePopupWindow(mActivity, playerTypes, object : OnItemPopClickListener<PlayerTypeBean> {

                    override fun onItemPopClick(playerTypeBean: PlayerTypeBean) {
                        selectedPlayerType = playerTypeBean
                        if (null != selectedPlayerType) {
                            player_tv.text = selectedPlayerType!!.name
                        }
                        refresh_layout.autoRefresh()
                    }
                })

                playerTypePopupWindow.setOnCancelClickListener(object : OnCancelClickListener {
                    override fun onCancelClick() {

                    }
                })

                playerTypePopupWindow.showAsDropDown(player_ll)
            }
        }
    }

    override fun showLoading() {

    }

    override fun detachView() {

    }

    override fun onDestroy() {
        super.onDestroy()
        nextPlayerPresenter.detachView()
    }

    override fun onSuccess(baseResponse: BaseResponse<NextPlayerResponse>) {
        val nextPlayerResponse = baseResponse.data
        val totalBean = nextPlayerResponse.total
        // Safe calls let a response that arrives after the view is gone be ignored; the group
        // total is agent plus member, and the direct total is directAgent plus directMember.
        group_total_tv?.text = "${totalBean.agent + totalBean.member}"
        direct_total_tv?.text = "${totalBean.directAgent + totalBean.directMember}"

        group_tv?.text = "团队成员：代理${totalBean.agent} 会员${totalBean.member}"
        direct_tv?.text = "直推成员：代理${totalBean.directAgent} 会员${totalBean.directMember}"

        val commonDataResponse = nextPlayerResponse.list
        pageIndex = commonDataResponse.page
        pageSize = commonDataResponse.pageSize
        val totalRecords = commonDataResponse.total
        // Ceiling division: 25 records at pageSize 10 give 2 + 1 = 3 pages, 20 records give
        // exactly 2, and 0 records give 0.
        pageCount = totalRecords / pageSize + if (0 == totalRecords % pageSize) 0 else 1

        val dataResponse = commonDataResponse.data
        // Page 1 replaces the list and any later page appends to it, so refreshing never
        // duplicates rows.
        if (1 == pageIndex) {
            nextPlayers.clear()
        }
        nextPlayers.addAll(dataResponse)
        playerAdapter.notifyDataSetChanged()
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        // Rolls the page back one step so the next load-more asks for the same page again; page 1
        // is left as it is.
        if (pageIndex > 1) pageIndex--
        showToast(errorMsg)
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun loadData() {

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        requestNextPlayers()
        // Closes the refresh header at once, without waiting for the asynchronous response.
        refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Compares against the page count from the last response; once the last page is reached,
        // only a toast is shown.
        if (pageIndex < pageCount) {
            pageIndex++
            requestNextPlayers()
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }
        refreshLayout.finishLoadMore()
    }

    /**
     * @des 请求下级玩家
     */
    private fun requestNextPlayers() {
        // The base URL comes from the saved line-address preference and falls back to
        // ServerConfig.getBaseUrl(); the path is appended directly, so the base must end with a
        // slash.
        var baseUrl = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        val url = baseUrl + "api/agent/member"
        val params = HashMap<String, Serializable>()
        if (null != selectedPlayerType) {
            // The selected type's value is sent as isAgent; the non-null assertion throws if that
            // value is null.
            params["isAgent"] = selectedPlayerType!!.type!!
        }
        searchAccount = user_et.text.toString()
        if (!TextUtils.isEmpty(searchAccount)) {
            params["account"] = searchAccount
        }
        // pageSize starts at 10 and afterwards follows the value the server returned.
        params["page"] = pageIndex
        params["pageSize"] = pageSize
        params["token"] = RedPacketApplication.context.getUserToken()
        nextPlayerPresenter.fetchNextPlayer(url, params)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
