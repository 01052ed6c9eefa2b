/*
 * Drives the lobby screen. It shows the member's avatar, balance and account, a platform notice
 * bar, and a paged list of game categories, and it offers a title-bar drop-down with four
 * shortcuts. loadData builds that drop-down and sends three requests: user info, the notice, and
 * page 1 of the games. Each request goes to a base URL read from preferences. Each result comes
 * back through a contract View callback, which fills the views or the shared gameList.
 * Pull-to-refresh reruns loadData, and load-more asks for the next page only while page is below
 * totalPages.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.GameAdapter
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BtnBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.listener.OnItemBtnClickListener
import com.obdavex.redpacket.listener.OnItemGameClickListener
import com.obdavex.redpacket.mvp.contract.GameListContract
import com.obdavex.redpacket.mvp.contract.PlatformNoticeContract
import com.obdavex.redpacket.mvp.contract.UserInfoContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GameListResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse
import com.obdavex.redpacket.mvp.presenter.GameListPresenter
import com.obdavex.redpacket.mvp.presenter.PlatformNoticePresenter
import com.obdavex.redpacket.mvp.presenter.UserInfoPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.ClickUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.AppTitleBar
import com.obdavex.redpacket.view.CommonBtnPopupWindow
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_hall.*
import org.litepal.LitePal
import java.io.Serializable

class HallFragment : BaseFragment(), PlatformNoticeContract.View, UserInfoContract.View,
        GameListContract.View, OnLoadMoreListener, OnRefreshListener {

    /**
     * Each presenter is created on first access, which happens in the init block below, so all
     * three exist as soon as the fragment is constructed.
     */
    private val platformNoticePresenter by lazy { PlatformNoticePresenter() }
    private val gameListPresenter by lazy { GameListPresenter() }
    private val userInfoPresenter by lazy { UserInfoPresenter() }

    /**
     * Because canScrollVertically returns false, the RecyclerView never scrolls its own rows.
     */
    private val linearLayoutManager by lazy {
        object : LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
    }

    /**
     * Attaching happens once per fragment instance, and the matching detach is in onDestroy, not
     * onDestroyView.
     */
    init {
        platformNoticePresenter.attachView(this)
        gameListPresenter.attachView(this)
        userInfoPresenter.attachView(this)
    }

    /**
     * Stays null until onUserInfoSuccess stores a response; the deposit shortcut reads it.
     */
    private var userInfo: UserInfoResponse? = null
    /**
     * Re-read from LitePal each time the share or help shortcut is tapped, so it reflects whatever
     * row is stored at that moment.
     */
    private var webPage: WebPageResponse? = null

    /**更多弹窗*/
    private lateinit var commonBtnPopWindow: CommonBtnPopupWindow

    /**当前在第几页*/
    private var page = 1

    /**每页数据数量*/
    private var pageSize = 15

    /**总页数*/
    private var totalPages = 0

    override fun getLayoutId(): Int = R.layout.fragment_hall

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs again on every pull-to-refresh. Each run replaces the popup and restarts the game list
     * at page 1.
     */
    override fun loadData() {
        val btnList = ArrayList<BtnBean>()
        btnList.add(BtnBean(R.drawable.icon_quick_deposit_white, mActivity.getString(R.string.quick_deposit)))
        btnList.add(BtnBean(R.drawable.icon_share_white, mActivity.getString(R.string.share)))
        btnList.add(BtnBean(R.drawable.icon_agent_white, mActivity.getString(R.string.agent_hint)))
        btnList.add(BtnBean(R.drawable.icon_help_center_white, mActivity.getString(R.string.help_center)))
        // A new popup is built on every call and replaces the previous commonBtnPopWindow.
        commonBtnPopWindow = CommonBtnPopupWindow(mActivity, btnList,
                object : OnItemBtnClickListener {
                    override fun onItemPopClick(position: Int) {
                        // Positions follow the order of btnList above: 0 deposit, 1 share, 2
                        // agent, 3 help center. Reordering the list means renumbering these
                        // branches.
                        when (position) {
                            0 -> {
                                val bundle = Bundle()
                                // With no user info yet, the deposit screen still opens, but with
                                // an empty bundle.
                                if (userInfo != null) {
                                    bundle.putString("extra_avatar", userInfo?.avatar)
                                    bundle.putString("extra_account", userInfo?.account)
                                    bundle.putString("extra_balance", userInfo?.wallet)
                                }
                                mActivity.startFragmentActivity(mActivity.getString(R.string.deposit),
                                        bundle, DepositFragment::class.java)
                            }
                            1 -> {
                                // Uses the first stored WebPageResponse row. If there is no row,
                                // or its share path is null or empty, nothing opens; the return
                                // leaves only onItemPopClick.
                                webPage = LitePal.findFirst(WebPageResponse::class.java)
                                if (webPage != null) {
                                    val path = webPage?.share
                                    if (path.isNullOrEmpty()) {
                                        return
                                    }
                                    val bundle = Bundle()
                                    bundle.putString("extra_path", path)
                                    mActivity.startFragmentActivity(mActivity.getString(R.string.share),
                                            bundle, ShareMoneyListFragment::class.java)
                                }
                            }
                            // The agent screen needs no extras, so this uses the overload without
                            // a bundle.
                            2 -> mActivity.startFragmentActivity(mActivity.getString(R.string.agent_hint),
                                    AgentFragment::class.java)
                            3 -> {
                                // Works like the share branch, but takes the helper path and opens
                                // a web page with an empty title.
                                webPage = LitePal.findFirst(WebPageResponse::class.java)
                                if (webPage != null) {
                                    val path = webPage?.helper
                                    if (path.isNullOrEmpty()) {
                                        return
                                    }
                                    val bundle = Bundle()
                                    bundle.putString("extra_path", path)
                                    mActivity.startFragmentActivity("",
                                            bundle, WebViewFragment::class.java)
                                }
                            }
                        }
                    }
                })
        // Endpoint paths are appended directly, so the stored address, or ServerConfig.getBaseUrl()
        // when none is stored, must end with "/".
        val baseUrl = PreferenceUtils[RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()].toString()
        // The token is read fresh for each request rather than cached in the fragment.
        userInfoPresenter.loadUserInfo(baseUrl + "api/getMemberInfo",
                RedPacketApplication.context.getUserToken())

        // The presenters take Serializable values; both the String token and the Int paging values
        // qualify.
        val platformNoticeParams: MutableMap<String, Serializable> = HashMap()
        platformNoticeParams["token"] = RedPacketApplication.context.getUserToken()
        platformNoticePresenter.requestPlatformNotices(
                baseUrl + "api/getNotice",
                platformNoticeParams)

        // Both values are reset because onSuccess may have overwritten them with the server's
        // numbers. page 1 is also what makes onSuccess clear the old list instead of appending to
        // it.
        page = 1
        pageSize = 15
        val gameParams: MutableMap<String, Serializable> = HashMap()
        gameParams["page"] = page
        gameParams["pageSize"] = pageSize
        gameParams["token"] = RedPacketApplication.context.getUserToken()
        gameListPresenter.requestGameList(baseUrl + "api/getGameList",
                gameParams)
    }

    /**
     * The right button needs commonBtnPopWindow, a lateinit. loadData must therefore have run
     * before the first tap, or the access throws.
     */
    override fun initView(view: View) {
        app_title_bar.setLeftBtnVisibility(View.GONE)
        app_title_bar.setTitleText(mActivity.getString(R.string.hall_hint))
        app_title_bar.setRightBackground(R.drawable.icon_more)
        app_title_bar.setRightClickListener {
            if (commonBtnPopWindow.isShowing) {
                commonBtnPopWindow.dismiss()
            } else {
                // The popup drops down from the title bar, pushed 5dp lower and aligned to the
                // right edge.
                commonBtnPopWindow.showAsDropDown(app_title_bar,
                        0, dpToPx(mActivity, 5f), Gravity.RIGHT)
            }
        }

        /*以下为刷新框架的设置*/
        refresh_layout.setHeaderTriggerRate(0.8f)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setOnLoadMoreListener(this)
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))
        refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))
        // autoRefresh starts a refresh that calls onRefresh, which runs loadData, so the first
        // load starts from here.
        refresh_layout.autoRefresh()

        initGameRecycler()

        // Marquee text in Android scrolls only while its view is selected or focused, so this lets
        // a marquee notice run.
        platform_notice_tv.isSelected = true
    }

    /**
     * 游戏分类列表
     */
    private lateinit var gameAdapter: GameAdapter
    /**分类游戏*/
    private val gameList = ArrayList<GameListResponse>()

    private fun initGameRecycler() {
        // The adapter holds this same gameList instance. onSuccess edits it in place and then
        // calls notifyDataSetChanged, so gameList must never be reassigned.
        gameAdapter = GameAdapter(mActivity, gameList, R.layout.layout_game)
        game_recycler.adapter = gameAdapter
        game_recycler.layoutManager = linearLayoutManager
        game_recycler.itemAnimator = DefaultItemAnimator()
        val viewDivider = RecyclerViewDividerDecoration(mActivity, 2,
                dpToPx(mActivity, 15f), ContextCompat.getColor(mActivity, R.color.white))
        game_recycler.addItemDecoration(viewDivider)
        gameAdapter.setOnItemGameClickListener(object : OnItemGameClickListener {
            // Opens the room list for the tapped category, identified by its code.
            override fun onItemStartGameClick(gameListResponse: GameListResponse) {
                // Taps that ClickUtils.isRepeatClick flags are dropped.
                if (ClickUtils.isRepeatClick) {
                    return
                }
                val bundle = Bundle()
                bundle.putString("extra_code", gameListResponse.code)
                mActivity.startFragmentActivity(mActivity.getString(R.string.room_list_hint),
                        bundle, RoomListFragment::class.java)
            }

            override fun onItemGameRuleClick(gameListResponse: GameListResponse) {
                if (ClickUtils.isRepeatClick) {
                    return
                }
                // A category without a rule link ignores the tap.
                if (gameListResponse.h5Link.isNullOrEmpty()) {
                    return
                }
                val bundle = Bundle()
                bundle.putString("extra_path", gameListResponse.h5Link)
                mActivity.startFragmentActivity("",
                        bundle, WebViewFragment::class.java)
            }
        })
    }

    /**
     * Left empty because the presenters are detached in onDestroy instead.
     */
    override fun detachView() {}

    /**
     * Undoes the three attachView calls made in init.
     */
    override fun onDestroy() {
        super.onDestroy()

        platformNoticePresenter.detachView()
        gameListPresenter.detachView()
        userInfoPresenter.detachView()
    }

    override fun showLoading() {
    }

    override fun onPlatformNoticeError(code: Int, errorMsg: String) {

    }

    override fun onPlatformNoticeSuccess(baseResponse: BaseResponse<PlatformNoticeResponse>) {
        // Null or empty content hides the whole notice bar instead of showing a blank one.
        if (baseResponse.data.content.isNullOrEmpty()) {
            notice_layout.visibility = View.GONE
        } else {
            notice_layout.visibility = View.VISIBLE
            platform_notice_tv.text = baseResponse.data.content
        }
    }

    override fun onFailure(errorMsg: String, code: Int) {
    }

    /**
     * Handles one page of the game list. The server's page and pageSize replace the local ones,
     * and totalPages is total divided by pageSize, rounded up.
     */
    override fun onSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<GameListResponse>>>) {
        baseResponse.data.let {
            page = it.page
            pageSize = it.pageSize
            // For example, total 31 with pageSize 15 gives 31/15 = 2 plus 1 for the remainder, so
            // 3 pages. Total 30 gives exactly 2, and total 0 gives 0, so load-more only shows the
            // no-more-data toast. A pageSize of 0 from the server makes this division throw.
            totalPages = it.total / pageSize +
                    if (it.total % pageSize != 0) {
                        1
                    } else {
                        0
                    }
            // Page 1 replaces the list. Any later page is appended after the rows already shown.
            if (page == 1) {
                gameList.clear()
            }
            // The rows shown are exactly what the server returned, in its order, with no removal
            // of duplicates.
            gameList.addAll(it.data)
            gameAdapter.notifyDataSetChanged()
        }
    }

    /**
     * No reset to 1 here: a failed page-1 request leaves page at 0.
     */
    override fun onError(code: Int, errorMsg: String) {
        // The page asked for was not loaded, so the next load-more asks for it again.
        page--
    }

    /**
     * Keeps the response for the deposit shortcut, stores it locally, and fills the header views.
     */
    override fun onUserInfoSuccess(baseResponse: BaseResponse<UserInfoResponse>) {
        userInfo = baseResponse.data
        userInfo?.let {
            // LitePal's saveOrUpdate updates the rows matching the condition built from
            // UserInfoResponse.defaultTelephone and this telephone. If no row matches, it inserts
            // a new one.
            it.saveOrUpdate(UserInfoResponse.defaultTelephone + " = ?", it.telephone)

            ImageLoader.with(RedPacketApplication.context).load(it.avatar, avatar_iv)
            // The wallet is shown as received, with a yen sign in front; for example, "12.50"
            // displays as "￥12.50".
            balance_tv.text = "￥${it.wallet}"
            // The account number is appended straight after the localized label text.
            account_tv.text = mActivity.getString(R.string.account_hint) + it.account
        }
    }

    /**加载更多*/
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, with totalPages 3, page 2 requests page 3, while page 3 shows the
        // no-more-data toast.
        if (page < totalPages) {
            // page is advanced before the request, and onSuccess then overwrites it with the page
            // the server reports, or onError steps it back.
            page++
            val baseUrl = PreferenceUtils[RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()].toString()
            // Apart from the page number, the parameters are the same as the first request in
            // loadData. pageSize is whatever the last response set.
            val gameParams: MutableMap<String, Serializable> = HashMap()
            gameParams["page"] = page
            gameParams["pageSize"] = pageSize
            gameParams["token"] = RedPacketApplication.context.getUserToken()
            gameListPresenter.requestGameList(baseUrl + "api/getGameList",
                    gameParams)
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }
        // Called right away, not when the response arrives, so the footer stops spinning before
        // new rows appear.
        refreshLayout.finishLoadMore()
    }

    override fun onUserInfoError(code: Int, errorMsg: String) {
    }

    /**下拉刷新*/
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
        // Also called right away, so the header closes while the three requests from loadData are
        // still in flight.
        refreshLayout.finishRefresh()
    }
}
