/*
 * Builds the home screen: a title bar with a drop-down of four shortcut buttons, a banner
 * carousel, a scrolling platform notice, and a paged list of hot rooms that starts with a
 * customer-service row. Six presenters are attached when the fragment is constructed and detached
 * in onDestroy. loadData fires the banner, notice, global notice, service address and web link
 * requests, while onResume and onLoadMore drive the paged room list through requestHotRoomList.
 * Replies arrive through the contract callbacks, which fill shared fields (groupList,
 * serviceAddress, webPageResponse and the page counters) that the click handlers read later. Each
 * room-list reply rebuilds roomList and registers the WebSocket listener, whose pushes change a
 * room row and post a message to mHandler so that onMessage redraws the list or shows a push
 * dialog.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.net.Uri
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener

import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.GroupAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BtnBean
import com.obdavex.redpacket.bean.ChatBean
import com.obdavex.redpacket.bean.PushChatBean
import com.obdavex.redpacket.bean.SystemPushBean
import com.obdavex.redpacket.bean.SystemPushChatBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.helper.WeakHandler
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.listener.OnItemBtnClickListener
import com.obdavex.redpacket.mvp.contract.BannerAdvContract
import com.obdavex.redpacket.mvp.contract.GlobalNoticeContract
import com.obdavex.redpacket.mvp.contract.GroupContract
import com.obdavex.redpacket.mvp.contract.PlatformNoticeContract
import com.obdavex.redpacket.mvp.contract.ServiceAddressContract
import com.obdavex.redpacket.mvp.contract.WebPageContract
import com.obdavex.redpacket.mvp.model.bean.response.BannerAdvResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformNoticeResponse
import com.obdavex.redpacket.mvp.model.bean.response.ServiceAddressResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse
import com.obdavex.redpacket.mvp.presenter.BannerAdvPresenter
import com.obdavex.redpacket.mvp.presenter.GlobalNoticePresenter
import com.obdavex.redpacket.mvp.presenter.GroupListPresenter
import com.obdavex.redpacket.mvp.presenter.PlatformNoticePresenter
import com.obdavex.redpacket.mvp.presenter.ServiceAddressPresenter
import com.obdavex.redpacket.mvp.presenter.WebPagePresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.ClickUtils
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.LogUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.AppTitleBar
import com.obdavex.redpacket.view.CommonBtnPopupWindow
import com.obdavex.redpacket.view.NoticeDialog
import com.obdavex.redpacket.view.PushDialog
import com.google.gson.Gson
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNOperationType
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.json.JSONObject

import java.io.Serializable
import java.nio.ByteBuffer

/**
 * Serves as the view for five presenter contracts, as the banner delegate and as the refresh and
 * load-more listener, so all of their callbacks land in this one object and share its fields.
 */
class HomeFragment : BaseFragment(), BGABanner.Delegate<ImageView, BannerAdvResponse>,
    WeakHandler.MessageCallback,
    PlatformNoticeContract.View,
    ServiceAddressContract.View,
    WebPageContract.View,
    BannerAdvContract.View,
    GroupContract.View,
    OnLoadMoreListener, OnRefreshListener {

    // Banner advertising presenter
    private val bannerAdvPresenter by lazy { BannerAdvPresenter() }

    /**
     * Its single-notice reply arrives in onPlatformNoticeSuccess and fills the scrolling notice
     * bar.
     */
    private val platformNoticePresenter by lazy { PlatformNoticePresenter() }

    /**
     * This presenter is attached to its own anonymous view in init, not to this fragment.
     */
    private val globalNoticePresenter by lazy { GlobalNoticePresenter() }

    /**
     * Its replies arrive in onSuccess, or in onError, which steps pageNo back.
     */
    private val groupListPresenter by lazy { GroupListPresenter() }

    private val serviceAddressPresenter by lazy { ServiceAddressPresenter() }

    private val webPagePresenter by lazy { WebPagePresenter() }

    /**
     * Touching each lazy presenter here creates it and attaches it at construction. Replies can
     * therefore arrive at any time until onDestroy detaches them.
     */
    init {
        bannerAdvPresenter.attachView(this)
        platformNoticePresenter.attachView(this)
        groupListPresenter.attachView(this)
        serviceAddressPresenter.attachView(this)
        webPagePresenter.attachView(this)
        // A separate object is needed because GroupContract and GlobalNoticeContract both declare
        // onSuccess with BaseResponse arguments, and these erase to the same JVM signature, so one
        // class cannot implement both. Global notice errors and failures are ignored.
        globalNoticePresenter.attachView(object : GlobalNoticeContract.View {
            override fun onSuccess(baseResponse: BaseResponse<List<PlatformNoticeResponse>>) {
                // A null data list or an empty list shows no dialog.
                val notices = baseResponse.data ?: return
                if (notices.isEmpty()) return

                //Show global notice
                NoticeDialog(mActivity, notices).show()
            }

            override fun onError(code: Int, error: String) {
            }

            override fun onFailure(error: String, code: Int) {
            }

            override fun detachView() {
            }

            override fun showLoading() {
            }

        })
    }

    override fun getLayoutId() = R.layout.fragment_home

    private lateinit var groupAdapter: GroupAdapter

    /**
     * Vertical layout manager whose vertical scrolling is switched off, so the RecyclerView never
     * scrolls on its own and drags are left to the enclosing layouts.
     */
    private val linearLayoutManager by lazy {
        object : LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically() = false
        }
    }

    /**
     * pageCount stays 0 until the first list response. Until then onLoadMore always takes the
     * no-more-data branch, because 1 < 0 is false.
     */
    private var pageNo = 1

    /**
     * Replaced by the server's pageSize in onSuccess and reset to 15 by loadData.
     */
    private var pageSize = 15

    /**
     * Total page count, recalculated from total and pageSize on every list reply. onLoadMore
     * compares it with pageNo.
     */
    private var pageCount = 0

    /**
     * Customer-service URL set by onServiceAddressSuccess. While it is empty, taps on the
     * customer-service row do nothing.
     */
    private var serviceAddress = ""

    /**
     * Passed to GroupAdapter and mutated in place. Each change is followed by
     * notifyDataSetChanged. After a page-1 reply, index 0 holds the customer-service row with id
     * 0.
     */
    private val groupList: ArrayList<GroupResponse> = ArrayList()

    /**
     * Created in loadData and read by the title bar button set up in initView, so loadData must
     * run before that button is tapped.
     */
    private lateinit var commonBtnPopWindow: CommonBtnPopupWindow
    /**
     * Filled by onWebPageSuccess. The share and help-center buttons do nothing while it, or the
     * link they need, is null or empty.
     */
    private var webPageResponse: WebPageResponse? = null

    /**
     * Builds the shortcut popup and sends five requests, all against the same preference-stored
     * base address. onRefresh calls it again, so each refresh rebuilds the popup.
     */
    override fun loadData() {
        //App common buttons window popup
        val btnList = ArrayList<BtnBean>()
        btnList.add(BtnBean(R.drawable.icon_quick_deposit_white, mActivity.getString(R.string.quick_deposit)))
        btnList.add(BtnBean(R.drawable.icon_share_white, mActivity.getString(R.string.share)))
        btnList.add(BtnBean(R.drawable.icon_agent_white, mActivity.getString(R.string.agent_hint)))
        btnList.add(BtnBean(R.drawable.icon_help_center_white, mActivity.getString(R.string.help_center)))
        commonBtnPopWindow = CommonBtnPopupWindow(
            mActivity,
            btnList,
            object : OnItemBtnClickListener {
                override fun onItemPopClick(position: Int) {
                    // The positions follow the order in which btnList was filled above. Adding or
                    // reordering buttons means changing these branches to match.
                    when (position) {
                        0 -> {
                            //Quick deposit
                            mActivity.startFragmentActivity(mActivity.getString(R.string.deposit), Bundle(), DepositFragment::class.java)
                        }
                        1 -> {
                            //Share/invitation friends to cash tip
                            if (null != webPageResponse && !TextUtils.isEmpty(webPageResponse?.share)) {
                                val bundle = Bundle()
                                bundle.putString("extra_path", webPageResponse?.share)
                                mActivity.startFragmentActivity(mActivity.getString(R.string.share), bundle, ShareMoneyListFragment::class.java)
                            }
                        }
                        2 -> {
                            //Agent
                            mActivity.startFragmentActivity(mActivity.getString(R.string.agent_hint), AgentFragment::class.java)
                        }
                        3 -> {
                            //Help center
                            if (null != webPageResponse && !TextUtils.isEmpty(webPageResponse?.helper)) {
                                val bundle = Bundle()
                                bundle.putString("extra_path", webPageResponse?.helper)
                                mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
                            }
                        }
                    }
                }
            })
        // The stored line address, or ServerConfig.getBaseUrl() when none is stored. Endpoint
        // paths such as "api/getBanner" are appended with no separator, so the address must
        // already end with a slash.
        val platformAddress = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address",
            ServerConfig.getBaseUrl()
        ).toString()
        val paramsBannerAdv = HashMap<String, Serializable>()
        paramsBannerAdv["code"] = "index"
        paramsBannerAdv["token"] = RedPacketApplication.context.getUserToken()
        bannerAdvPresenter.requestData(
            platformAddress + "api/getBanner",
            paramsBannerAdv
        )

        val paramsNotice = HashMap<String, Serializable>()
        paramsNotice["token"] = RedPacketApplication.context.getUserToken()
        platformNoticePresenter.requestPlatformNotices(
            platformAddress + "api/getNotice",
            paramsNotice
        )

        val paramsGlobalNotice = HashMap<String, Serializable>()
        paramsGlobalNotice["token"] = RedPacketApplication.context.getUserToken()
        // Same endpoint as the platform notice, but with type and isObj both set to 2. The reply
        // goes to the anonymous view from init, which opens a NoticeDialog.
        paramsGlobalNotice["type"] = 2
        paramsGlobalNotice["isObj"] = 2
        globalNoticePresenter.fetchGlobalNotices(
            platformAddress + "api/getNotice",
            paramsGlobalNotice
        )

        // loadData does not request the room list itself. The next requestHotRoomList, from
        // onResume or onLoadMore, starts again from page 1.
        pageNo = 1
        // Restores the default size, so the next room-list request asks for 15 rows even if the
        // server had returned another pageSize.
        pageSize = 15

        val paramsServiceAddress = HashMap<String, Serializable>()
        paramsServiceAddress["token"] = RedPacketApplication.context.getUserToken()
        serviceAddressPresenter.loadServiceAddress(
            platformAddress + "api/getCustomerService",
            paramsServiceAddress
        )

        val paramsWebPage = HashMap<String, Serializable>()
        paramsWebPage["token"] = RedPacketApplication.context.getUserToken()
        webPagePresenter.loadWebPage(
            platformAddress + "api/getH5Link",
            paramsWebPage
        )
    }

    /**
     * Sends whatever pageNo and pageSize currently hold, so callers set pageNo first: onResume
     * sets it to 1 and onLoadMore increments it. The reply goes to onSuccess or onError.
     */
    private fun requestHotRoomList() {
        val platformAddress = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address",
            ServerConfig.getBaseUrl()
        ).toString()
        val params = HashMap<String, Serializable>()
        params["page"] = pageNo
        params["pageSize"] = pageSize
        params["token"] = RedPacketApplication.context.getUserToken()
        groupListPresenter.fetchGroupList(
            platformAddress + "api/getHotRoomList",
            params
        )
    }

    override fun initView(view: View) {
        // The left button is hidden, and the right button toggles the shortcut popup built in
        // loadData.
        val appTitleBar = this.view!!.findViewById<AppTitleBar>(R.id.app_title_bar)
        appTitleBar.setLeftBtnVisibility(View.GONE)
        appTitleBar.setTitleText(mActivity.getString(R.string.home_hint))
        appTitleBar.setRightBackground(R.drawable.icon_more)
        appTitleBar.setRightClickListener(View.OnClickListener {
            if (commonBtnPopWindow.isShowing) {
                commonBtnPopWindow.dismiss()
            } else {
                // Opens the popup under the title bar, right-aligned and 5 dp lower, converted to
                // pixels for the current screen.
                commonBtnPopWindow.showAsDropDown(
                    this.view!!.findViewById(R.id.app_title_bar),
                    0,
                    dpToPx(mActivity, 5f),
                    Gravity.RIGHT
                )
            }
            return@OnClickListener
        })

        val refreshLayout = this.view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // The header triggers a refresh at 0.8 of its height, and the layout springs back within
        // 100 ms.
        refreshLayout.setHeaderTriggerRate(0.8F)
        refreshLayout.setReboundDuration(100)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        // Load more starts disabled, even though this fragment is registered as the load-more
        // listener above.
        refreshLayout.setEnableLoadMore(false)
        val header = ClassicsHeader(mActivity)
        refreshLayout.setRefreshHeader(header)

        val footer = ClassicsFooter(mActivity)
        refreshLayout.setRefreshFooter(footer)

        refreshLayout.setPrimaryColors(resources.getColor(R.color.common_bg))

        val platformNoticeTv = this.view!!.findViewById<TextView>(R.id.platform_notice_tv)
        // Selecting the TextView lets a marquee run if the layout gives it that ellipsize mode; an
        // unselected TextView does not scroll its text.
        platformNoticeTv.isSelected = true

        // Must run before the banner setup only for the adapter; the adapter must exist before any
        // list reply calls notifyDataSetChanged on it.
        initRecyclerView()

        // Advertising image
        val advBg = this.view!!.findViewById<BGABanner>(R.id.adv_iv)
        advBg.setDelegate(this)
        // Every banner page stretches its image to fill the view and uses icon_home_default as the
        // fallback for a missing or loading image path.
        advBg.setAdapter(BGABanner.Adapter<ImageView, BannerAdvResponse> { _, itemView, model, _ ->
            itemView.adjustViewBounds = true
            itemView.scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader.with(RedPacketApplication.context)
                .load(model?.imgPath, itemView, R.drawable.icon_home_default)
        })
    }

    /**
     * Opens the banner's linkPath in WebViewFragment. A banner with a null model or an empty link
     * ignores the tap.
     */
    override fun onBannerItemClick(
        banner: BGABanner?,
        itemView: ImageView?,
        model: BannerAdvResponse?,
        position: Int
    ) {
        if (null != model && !TextUtils.isEmpty(model.linkPath)) {
            val bundle = Bundle()
            bundle.putString("extra_path", model.linkPath)
            mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
        }
    }

    /**
     * Binds groupList through GroupAdapter with the non-scrolling layout manager, and routes row
     * taps either to the customer-service page or to a group chat.
     */
    private fun initRecyclerView() {
        groupAdapter =
                GroupAdapter(
                    mActivity,
                    groupList,
                    R.layout.layout_group
                )

        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = groupAdapter
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()

        // Adds a divider drawn with divider_shape_four between the rows.
        val dividerDecoration = RecyclerViewDividerDecoration(mActivity, LinearLayoutManager.HORIZONTAL, R.drawable.divider_shape_four)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(dividerDecoration)
        groupAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                // A tap within ClickUtils' repeat window is dropped, so a double tap cannot open
                // two screens.
                if (ClickUtils.isRepeatClick) return

                // id 0 identifies the customer-service row that onSuccess inserts first; every
                // other row is a room.
                if (groupList[position].id == 0) {
                    //Customer service
                    if (TextUtils.isEmpty(serviceAddress)) return
                    val bundle = Bundle()
                    bundle.putString("extra_path", serviceAddress)
                    mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
                } else {
                    val group = groupList[position]
                    //Group chat
                    val bundle = Bundle()
                    bundle.putString(
                        "extra_code",
                        group.gameCode
                    )
                    // The chat screen gets the room's gameCode and id. Clearing the row's time and
                    // red packet count afterwards, then notifying, removes its badge right away.
                    bundle.putInt("extra_id", group.id)
                    mActivity.startFragmentActivity(group.name, bundle, GroupChatFragment::class.java)
                    group.time = ""
                    group.redPacketMsgNum = 0
                    groupAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Keeps the URL for row taps and also stores it in preferences under
     * key_preference_service_address.
     */
    override fun onServiceAddressSuccess(baseResponse: BaseResponse<ServiceAddressResponse>) {
        this.serviceAddress = baseResponse.data.url
        PreferenceUtils.put(
            mActivity,
            "key_preference_service_address",
            this.serviceAddress
        )
    }

    /**
     * An empty banner list hides the carousel. Otherwise the carousel is shown and given the list,
     * with null passed for the tips.
     */
    override fun onBannerAdvSuccess(baseResponse: BaseResponse<ArrayList<BannerAdvResponse>>) {
        val banners = baseResponse.data
        val advBg = view!!.findViewById<BGABanner>(R.id.adv_iv)
        if (banners.isEmpty()) {
            advBg.visibility = View.GONE
        } else {
            advBg.visibility = View.VISIBLE
            view!!.findViewById<BGABanner>(R.id.adv_iv).setData(banners, null)
        }
    }

    /**
     * The room list is re-requested from page 1 on every resume, so the reply replaces the list.
     */
    override fun onResume() {
        super.onResume()
        //Get home list data
        pageNo = 1
        requestHotRoomList()
    }

    /**
     * Stops WebSocket pushes while the fragment is paused. The room-list reply to onResume's
     * request adds the listener back through subscribeRooms.
     */
    override fun onPause() {
        super.onPause()
        com.zhangke.websocket.WebSocketHandler.getDefault().removeListener(webSocketListener)
    }

    /**
     * Removes the listener again when the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        com.zhangke.websocket.WebSocketHandler.getDefault().removeListener(webSocketListener)
    }

    /**
     * Detaches all six presenters, including the global notice presenter with its anonymous view.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAdvPresenter.detachView()
        platformNoticePresenter.detachView()
        groupListPresenter.detachView()
        serviceAddressPresenter.detachView()
        webPagePresenter.detachView()
        globalNoticePresenter.detachView()
    }

    /**
     * An empty notice content hides the whole notice bar. Otherwise the bar is shown with the
     * text.
     */
    override fun onPlatformNoticeSuccess(baseResponse: BaseResponse<PlatformNoticeResponse>) {
        if (TextUtils.isEmpty(baseResponse.data.content)) {
            view!!.findViewById<View>(R.id.notice_layout).visibility = View.GONE
        } else {
            view!!.findViewById<View>(R.id.notice_layout).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.platform_notice_tv).text = baseResponse.data.content
        }
    }

    /**
     * Takes paging state from the reply itself rather than from the request.
     */
    override fun onSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<GroupResponse>>>) {
        val commonData = baseResponse.data
        pageNo = commonData.page
        pageSize = commonData.pageSize
        // Rounds up to whole pages. Total 31 with pageSize 15 gives 2 + 1 = 3 pages, total 30
        // gives 2, and total 0 gives 0.
        pageCount = commonData.total / pageSize + (if (commonData.total % pageSize != 0) 1 else 0)
        // Page 1 replaces the list, starting it with the customer-service row with id 0, and later
        // pages append to it.
        if (pageNo == 1) groupList.clear()
        //Customer service data
        val group = GroupResponse(0, "", "在线客服", "", "", "有问题，找客服")
        if (pageNo == 1) groupList.add(group)

        // Incoming rooms start with no time and a zero count; pushes fill both in later.
        for (bean in commonData.data) {
            bean.time = ""
            bean.redPacketMsgNum = 0
        }
        groupList.addAll(commonData.data)
        groupAdapter.notifyDataSetChanged()
        // roomList is rebuilt from every room shown, so pushes match the rooms of all loaded pages.
        subscribeRooms(groupList.filter { it.id != 0 })
    }

    /**
     * Keeps the links for the share and help buttons. When a user token exists, it stamps the
     * token on the response and stores it through saveOrUpdate, using a condition on the
     * WebPageResponse.defaultToken column equal to that token.
     */
    override fun onWebPageSuccess(baseResponse: BaseResponse<WebPageResponse>) {
        webPageResponse = baseResponse.data
        val token = RedPacketApplication.context.getUserToken()
        if (!TextUtils.isEmpty(token) && null != webPageResponse) {
            webPageResponse?.token = token
            webPageResponse?.saveOrUpdate(WebPageResponse.defaultToken + " = ?", token)
        }
    }

    /**
     * Reloads banner, notices, service address and web links through loadData, then calls
     * finishRefresh().
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Refresh data
        loadData()
        // Called right after the requests are sent, so the header closes before any reply arrives.
        // The room list is not re-requested here, because loadData only resets the page counters.
        refreshLayout.finishRefresh()
    }

    /**
     * Requests the next page only while pages remain, otherwise it shows no_more_data.
     * finishLoadMore() is called in both cases.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, with pageNo 2 and pageCount 3, page 3 is requested; with pageNo 3, only the
        // toast is shown.
        if (pageNo < pageCount) {
            pageNo++
            requestHotRoomList()
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }
        refreshLayout.finishLoadMore()
    }

    /**
     * Builds one channel name per room by appending the id to "SendRpkPush", so id 42 gives
     * "SendRpkPush42". It then registers the WebSocket listener on every list reply.
     */
    private fun subscribeRooms(list: List<GroupResponse>) {
        roomList = list.map { "SendRpkPush${it.id}" }
        com.zhangke.websocket.WebSocketHandler.getDefault().addListener(webSocketListener)
    }

    private val pubNubCallback = object : SubscribeCallback() {
        override fun status(pubnub: PubNub, status: PNStatus) {
            if (status.operation == PNOperationType.PNSubscribeOperation) {
                status.affectedChannels.contains("SendRpkPush${this@HomeFragment.id}")
            }
        }

        override fun message(pubnub: PubNub, message: PNMessageResult) {
            message.channel
            if (roomList.isEmpty()) return
            val channel = message.channel
            if (roomList.contains(channel)) {
                val content = message.message
                println("Received message content: $content")
                val chatBean = Gson().fromJson(content, ChatBean::class.java)
                if (null != chatBean && chatBean.type == 1) {
                    val group = groupList.filter {
                        (if (it.id != 0) channel.substring(11) == it.id.toString() else false)
                    }[0]
                    group.redPacketMsgNum += 1
                    val timestamp = DateUtils.parseTime(chatBean.redPacketInfo.createdAt)
                    group.time = DateUtils.formatDate("MM-dd HH:mm", timestamp)
                    val handlerMessage = Message()
                    handlerMessage.what = 200
                    mHandler.sendMessage(handlerMessage)
                }
            }
        }

        override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {
            // No processing for the time being
        }

    }

    /**
     * The handler calls back into onMessage. Push handlers use it to run list redraws and dialogs
     * from onMessage instead of from the socket callback.
     */
    private val mHandler = WeakHandler(this)

    /**
     * what 200 only redraws rows already changed by a push handler. what 201 carries a
     * SystemPushBean in obj.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            // A group received a new red packet
            200 -> {
                groupAdapter.notifyDataSetChanged()
            }
            // A global system push arrived
            201 -> {
                val systemPushBean = msg.obj as SystemPushBean
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // Without overlay permission, the system overlay settings for this package are
                    // opened first, and the push dialog is still shown afterwards.
                    if (!Settings.canDrawOverlays(mActivity)){
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mActivity.packageName)
                        );
                        mActivity.startActivity(intent);
                    }
                } else {
                    TODO("VERSION.SDK_INT < M")
                }
                PushDialog(mActivity, systemPushBean).show()
            }
        }
    }

    /**
     * Channel names of every loaded room, set by subscribeRooms. It stays empty until the first
     * list reply, and while empty, room pushes are dropped.
     */
    private var roomList: List<String> = ArrayList()

    /**
     * The connection callbacks only log. The text onMessage handles system pushes and pushes for
     * loaded rooms.
     */
    private val webSocketListener = object : com.zhangke.websocket.SimpleListener() {
        override fun onConnected() {
            LogUtils.logDebugDefault("onConnected")
        }

        override fun onConnectFailed(throwable: Throwable?) {
            when {
                throwable == null -> LogUtils.logDebugDefault("onConnectFailed:null")
                else -> LogUtils.logDebugDefault("onConnectFailed:$throwable")
            }
        }

        override fun onDisconnect() {
            LogUtils.logDebugDefault("onDisconnect")
        }

        override fun onSendDataError(errorResponse: com.zhangke.websocket.response.ErrorResponse) {
            LogUtils.logDebugDefault("onSendDataError:$errorResponse")
            // Releases the error response after logging it.
            errorResponse.release()
        }

        // Expects a JSON text frame with "act" and "room" fields. Only act "push" is handled: room
        // "SystemPush" goes to a dialog, and any other room must be in roomList.
        override fun <T : Any?> onMessage(message: String, data: T) {
            LogUtils.logDebugDefault("onMessage(String, T):$message")
            if (TextUtils.isEmpty(message)) return

            //Handle receiving server push state
            val result = JSONObject(message)
            // optString returns an empty string for a missing key, so a frame without "act"
            // matches no branch and is ignored.
            val act = result.optString("act")
            val room = result.optString("room")
            when (act) {
                "push" -> {
                    when (room) {
                        "SystemPush" -> {
                            //Handle receiving global system push messages
                            val chatBean = Gson().fromJson(
                                message,
                                SystemPushChatBean::class.java
                            )
                            val systemPushBean = chatBean.data
                            // A system push without data is dropped; otherwise it reaches
                            // onMessage as what 201.
                            if (null != systemPushBean) {
                                val handlerMessage = Message()
                                handlerMessage.what = 201
                                handlerMessage.obj = systemPushBean
                                mHandler.sendMessage(handlerMessage)
                            }
                        }
                        else -> {
                            // Only rooms of the loaded pages are handled.
                            if (roomList.isEmpty()) return
                            if (roomList.contains(room)) {
                                val pushChatBean = Gson().fromJson(
                                    message,
                                    PushChatBean::class.java
                                )
                                val chatBean = pushChatBean.data
                                // Only chat type 1 updates the row; other types are ignored.
                                if (null != chatBean && chatBean.type == 1) {
                                    // The first 11 characters are the "SendRpkPush" prefix, so
                                    // room "SendRpkPush42" becomes "42" and matches the row with
                                    // id 42. The customer-service row is excluded by its id 0.
                                    val group = groupList.filter {
                                        (if (it.id != 0) room.substring(11) == it.id.toString() else false)
                                    }[0]
                                    // The row's count and time are changed here. The redraw is
                                    // posted as what 200, so notifyDataSetChanged runs from
                                    // onMessage.
                                    group.redPacketMsgNum += 1
                                    val timestamp = DateUtils.parseTime(chatBean.redPacketInfo.createdAt)
                                    // The createdAt text is parsed to a timestamp and shown as
                                    // month-day and hour:minute.
                                    group.time = DateUtils.formatDate("MM-dd HH:mm", timestamp)
                                    val handlerMessage = Message()
                                    handlerMessage.what = 200
                                    mHandler.sendMessage(handlerMessage)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Binary frames are only logged.
        override fun <T : Any?> onMessage(bytes: ByteBuffer, data: T) {
            LogUtils.logDebugDefault("onMessage(ByteBuffer, T):$bytes")
        }

    }

    private val platformActionListener = object : PlatformActionListener {
        override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
            showToast("onComplete")
        }

        override fun onCancel(platform: Platform?, action: Int) {
            showToast("onCancel")
        }

        override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
            showToast("onError")
        }
    }

    override fun onError(code: Int, errorMsg: String) {
        // The page asked for was not loaded, so the next load-more asks for it again.
        pageNo--
    }

    override fun onFailure(errorMsg: String, code: Int) {
    }

    override fun detachView() {
    }

    /**
     * Errors and failures of the banner, notice, service address and web link requests are
     * ignored, so the screen keeps whatever those views showed before.
     */
    override fun onBannerAdvError(code: Int, errorMsg: String) {
    }

    override fun onRequestError(code: Int, errorMsg: String) {
    }

    override fun onPlatformNoticeError(code: Int, errorMsg: String) {
    }

    override fun showLoading() {
    }

    override fun onServiceAddressError(code: Int, errorMsg: String) {
    }

    override fun onWebPageError(code: Int, errorMsg: String) {
    }
}
