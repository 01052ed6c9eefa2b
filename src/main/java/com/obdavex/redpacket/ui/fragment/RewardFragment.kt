/*
 * Shows a server-fetched, paged list of reward entries, with pull-to-refresh and a title-bar popup
 * of shortcut buttons. loadData builds the popup and asks the presenter for page 1, and initView
 * wires the title bar and refresh layout and then starts a refresh. Results come back through
 * onRewardSuccess, or through onError or onFailure. The fields page, pageSize and pageCount are
 * shared by the request builder, the load-more handler and the success callback, which overwrites
 * them with the server's values. rewardList is the same list handed to the adapter, so it is
 * changed in place and the adapter is notified afterwards.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.RewardAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BtnBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.listener.OnItemBtnClickListener
import com.obdavex.redpacket.mvp.contract.RewardContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RewardResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse
import com.obdavex.redpacket.mvp.presenter.RewardListPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.ClickUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.CommonBtnPopupWindow
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_reward.*
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import org.litepal.LitePal

/**
 *  @description 优惠界面
 */
class RewardFragment : BaseFragment(), RewardContract.View,
    OnLoadMoreListener, OnRefreshListener {

    private lateinit var rewardAdapter: RewardAdapter

    private var webPageResponse: WebPageResponse? = null

    /**
     * Number of pages, set only in onRewardSuccess; it stays 0 until the first success, so a
     * load-more before then only shows the no-more-data toast.
     */
    private var pageCount: Int = 0

    private lateinit var commonBtnPopWindow: CommonBtnPopupWindow

    /**
     * Shared with rewardAdapter, which reads this exact list; it is cleared only when a response
     * reports page 1.
     */
    private val rewardList = ArrayList<RewardResponse>()

    private val linearLayoutManager by lazy { LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) }

    private val rewardListPresenter by lazy { RewardListPresenter() }

    /**
     * One-based page sent with the next request; callbacks move it up, down or back to 1.
     */
    private var page = 1
    private var pageSize = 15

    /**
     * Runs at construction, which forces the lazy presenter to be created and attaches this view;
     * onDestroy detaches it.
     */
    init {
        rewardListPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_reward

    override fun loadData() {
        val list = ArrayList<BtnBean>()
        list.add(BtnBean(R.drawable.icon_quick_deposit_white, mActivity.getString(R.string.quick_deposit)))
        list.add(BtnBean(R.drawable.icon_share_white, mActivity.getString(R.string.share)))
        list.add(BtnBean(R.drawable.icon_agent_white, mActivity.getString(R.string.agent_hint)))
        list.add(BtnBean(R.drawable.icon_help_center_white, mActivity.getString(R.string.help_center)))
        // Popup positions follow the order of list above: 0 deposit, 1 share, 2 agent, 3 help
        // centre.
        commonBtnPopWindow = CommonBtnPopupWindow(mActivity, list, object : OnItemBtnClickListener {
            override fun onItemPopClick(position: Int) {
                when (position) {
                    0 -> {
                        //快速充值
                        mActivity.startFragmentActivity(mActivity.getString(R.string.deposit), Bundle(),
                            DepositFragment::class.java
                        )
                    }

                    1 -> {
                        //分享赚钱
                        webPageResponse = LitePal.findFirst(WebPageResponse::class.java)
                        if (webPageResponse == null || TextUtils.isEmpty(webPageResponse?.share)) {
                            return
                        }
                        val bundle = Bundle()
                        bundle.putString("extra_path", webPageResponse?.share)
                        mActivity.startFragmentActivity(mActivity.getString(R.string.share), bundle,
                            ShareMoneyListFragment::class.java
                        )
                    }

                    2 -> {
                        //代理加盟
                        mActivity.startFragmentActivity(mActivity.getString(R.string.agent_hint),
                            AgentFragment::class.java
                        )
                    }

                    3 -> {
                        //帮助中心
                        webPageResponse = LitePal.findFirst(WebPageResponse::class.java)
                        if (webPageResponse == null || TextUtils.isEmpty(webPageResponse?.helper)) {
                            return
                        }
                        val bundle = Bundle()
                        bundle.putString("extra_path", webPageResponse?.helper)
                        mActivity.startFragmentActivity("", bundle,
                            WebViewFragment::class.java
                        )
                    }
                }
            }
        })

        // Resets paging so every loadData starts again from the first page at 15 entries.
        page = 1
        pageSize = 15
        requestRewardList()
    }

    private fun requestRewardList() {
        // The stored line address wins, and ServerConfig.getBaseUrl() is used only when none is saved.
        val address = PreferenceUtils.get(
            RedPacketApplication.context, "key_preference_line_on_address",
            ServerConfig.getBaseUrl()
        ).toString()
        // The path is appended to address with no separator, so the stored or default address has
        // to end with a slash.
        val params = HashMap<String, Serializable>()
        params["page"] = page
        params["pageSize"] = pageSize
        params["token"] = RedPacketApplication.context.getUserToken()
        rewardListPresenter.requestRewardList("${address}api/getActivity", params)
    }

    override fun initView(view: View) {
        app_title_bar.setLeftBtnVisibility(View.GONE)
        app_title_bar.setTitleText(mActivity.getString(R.string.reward_hint))
        app_title_bar.setRightBackground(R.drawable.icon_more)
        // Toggles the popup; commonBtnPopWindow is lateinit and assigned in loadData, so a tap
        // before loadData has run would throw.
        app_title_bar.setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (commonBtnPopWindow.isShowing) {
                    commonBtnPopWindow.dismiss()
                } else {
                    commonBtnPopWindow.showAsDropDown(
                        app_title_bar, 0,
                        dpToPx(mActivity, 5f), 5
                    )
                }
            }
        })
        refresh_layout.setHeaderTriggerRate(0.8f)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setOnLoadMoreListener(this)
        // Only pull-down refresh is active; the load-more footer is switched off.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))
        refresh_layout
            .setPrimaryColors(resources.getColor(R.color.common_bg))

        // Fires onRefresh, which requests page 1.
        refresh_layout.autoRefresh()
        // rewardAdapter is assigned here, and onRewardSuccess needs it to be set before it
        // notifies the adapter.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        rewardAdapter = RewardAdapter(mActivity, rewardList, R.layout.layout_reward)
        recycler_view.adapter = rewardAdapter
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        val recyclerViewDivider = RecyclerViewDividerDecoration(
            mActivity, 0,
            dpToPx(mActivity, 15f), ContextCompat.getColor(mActivity, R.color.common_bg)
        )
        recycler_view.addItemDecoration(recyclerViewDivider)
        rewardAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Fast repeated taps are dropped, and entries without an htmlUrl open nothing.
                if (ClickUtils.isRepeatClick) {
                    return
                }
                // position indexes rewardList directly, because the adapter was built on this same
                // list.
                val bean = rewardList[position]
                if (TextUtils.isEmpty(bean.htmlUrl)) {
                    return
                }
                val bundle = Bundle()
                bundle.putString("extra_path", bean.htmlUrl)
                mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
            }
        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: with page 2 and pageCount 3, page 3 is requested; with page 3 and pageCount 3,
        // only the toast is shown.
        if (this.page < this.pageCount) {
            this.page += 1
            requestRewardList()
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }
        // Ends the footer animation at once, without waiting for the response.
        refreshLayout.finishLoadMore()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.page = 1
        requestRewardList()
        // Ends the header animation at once; the list updates later in onRewardSuccess.
        refreshLayout.finishRefresh()
    }

    override fun onRewardSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<RewardResponse>>>) {
        // The server's page and pageSize replace the local ones, so later requests continue from
        // what the server reported.
        baseResponse.data.let {
            this.page = it.page
            this.pageSize = it.pageSize
            // Ceiling division: total 31 with pageSize 15 gives 2 + 1 = 3 pages, total 30 gives 2,
            // and total 0 gives 0.
            this.pageCount = it.total / pageSize + if (it.total % pageSize != 0) 1 else 0
            // A page-1 response replaces the list, and any other page is appended to it.
            if (page == 1) {
                rewardList.clear()
            }
            rewardList.addAll(it.data)
            rewardAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Detaching keeps the presenter from calling back into this view after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        rewardListPresenter.detachView()
    }

    override fun onError(code: Int, errorMsg: String) {
        // The page asked for was not loaded, so the next load-more asks for it again.
        page--
    }

    /**
     * Same rollback as onError. Example: a failed load-more for page 3 returns page to 2, while a
     * failed page-1 request leaves page at 0.
     */
    override fun onFailure(errorMsg: String, code: Int) {
        page--
    }

    /**
     * Left empty, so nothing is released here; presenter cleanup happens in onDestroy.
     */
    override fun detachView() {
    }

    /**
     * Left empty, so no loading indicator is shown while a request runs.
     */
    override fun showLoading() {
    }
}
