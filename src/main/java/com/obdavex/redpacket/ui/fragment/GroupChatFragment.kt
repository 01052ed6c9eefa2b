/*
 * Shows the chat of one game room and lets the user open red packets posted there. Joining the
 * room over HTTP fills gameRoomInfo and puts the room's game entries at the front of a grid of
 * function entries. The shared WebSocket connection supplies the history, live pushes and global
 * pushes; each update changes chatList and posts code 200 or 201 through handler, so that
 * onMessage refreshes the list or shows a push dialog. Opening a packet runs a before-info
 * request, then optionally a rob request, and ends on the red packet detail screen. The fields
 * code and roomId, read from the arguments, must be set before joinGameRoom runs, and ext from the
 * last clicked packet goes into every detail screen.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.FuncAdapter
import com.obdavex.redpacket.adapter.GameRoomAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BaseChatBean
import com.obdavex.redpacket.bean.ChatBean
import com.obdavex.redpacket.bean.PushChatBean
import com.obdavex.redpacket.bean.RedPacketBean
import com.obdavex.redpacket.bean.SystemPushBean
import com.obdavex.redpacket.bean.SystemPushChatBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.helper.WeakHandler
import com.obdavex.redpacket.listener.OnRedPacketClickListener
import com.obdavex.redpacket.mvp.contract.GameRoomContract
import com.obdavex.redpacket.mvp.contract.RedPacketContract
import com.obdavex.redpacket.mvp.contract.RobRedPacketContract
import com.obdavex.redpacket.mvp.contract.UserInfoContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.GamePlayInfo
import com.obdavex.redpacket.mvp.model.bean.response.GameRoomResponse
import com.obdavex.redpacket.mvp.model.bean.response.RedPacketResponse
import com.obdavex.redpacket.mvp.model.bean.response.RobRedPacketResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse
import com.obdavex.redpacket.mvp.presenter.GameRoomPresenter
import com.obdavex.redpacket.mvp.presenter.RedPacketBeforeInfoPresenter
import com.obdavex.redpacket.mvp.presenter.RobRedPacketPresenter
import com.obdavex.redpacket.mvp.presenter.UserInfoPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.ClickUtils
import com.obdavex.redpacket.utils.LogUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.PushDialog
import com.obdavex.redpacket.view.RedPacketDialog
import com.google.gson.Gson
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNOperationType
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhangke.websocket.SimpleListener
import com.zhangke.websocket.WebSocketHandler
import com.zhangke.websocket.response.ErrorResponse
import kotlinx.android.synthetic.main.fragment_group_chat.*

import java.io.IOException
import java.io.Serializable
import java.nio.ByteBuffer

import org.json.JSONObject
import org.litepal.LitePal

/**
 * Acts as the view for four presenters. Their results arrive through the contract callbacks below:
 * onSuccess for the room, onRedPacketSuccess and onRobRedPacketSuccess for packets, and
 * onUserInfoSuccess for the balance. The class also receives handler messages through onMessage.
 */
class GroupChatFragment : BaseFragment(), View.OnClickListener, OnLoadMoreListener, OnRefreshListener,
    RedPacketContract.View,
    RobRedPacketContract.View,
    UserInfoContract.View,
    GameRoomContract.View,
    WeakHandler.MessageCallback {

    /**
     * Each presenter is created lazily, but the init block below touches all four, so they all
     * exist as soon as the fragment is constructed.
     */
    private val gameRoomPresenter: GameRoomPresenter by lazy { GameRoomPresenter() }
    private val redPacketBeforeInfoPresenter: RedPacketBeforeInfoPresenter by lazy { RedPacketBeforeInfoPresenter() }
    private val robRedPacketPresenter: RobRedPacketPresenter by lazy { RobRedPacketPresenter() }
    private val userInfoPresenter: UserInfoPresenter by lazy { UserInfoPresenter() }

    /**
     * The views are attached at construction, before any view exists. They are detached only in
     * onDestroy, so callbacks can arrive at any point in between.
     */
    init {
        gameRoomPresenter.attachView(this)
        redPacketBeforeInfoPresenter.attachView(this)
        robRedPacketPresenter.attachView(this)
        userInfoPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_chat
    }

    /**
     * The join request is the only data load started here; the chat history comes separately from
     * connectWebSocket in initView.
     */
    override fun loadData() {
        joinGameRoom()
    }

    /**
     * True while the function panel func_ll is shown. Every toggle of func_ll flips this flag
     * together with the visibility, so the two stay in step.
     */
    private var funcVisible = false
    /**
     * Both values come from the fragment arguments. joinGameRoom unwraps them with !!, so the
     * fragment needs arguments to join a room. A missing extra_id becomes 0, which gives the
     * channel name "SendRpkPush0".
     */
    private var code: String? = null
    private var roomId: Int? = null
    /**
     * Used by the 10006 entry as it stands; only the 10009 entry reloads it from LitePal before
     * use.
     */
    private var webPageInfo: WebPageResponse? = null

    /**
     * Null until the first successful join. The group button, several function entries and the
     * detail screens check it before reading roomInfo, gameCode or customerService.
     */
    private var gameRoomInfo: GameRoomResponse? = null
    private var redPacketDialog: RedPacketDialog? = null

    private lateinit var gameRoomAdapter: GameRoomAdapter
    private lateinit var funcAdapter: FuncAdapter

    /**
     * Holds the ext of the last red packet the user tapped. It is sent with the before-info
     * request and passed as extra_ext to every red packet detail screen opened later.
     */
    private var ext: String? = ""
    /**
     * Reset to 1 on refresh and incremented on load-more. The join request parameters built in
     * joinGameRoom do not include it.
     */
    private var pageNo = 1
    private var pageSize = 15
    /**
     * This list is shared by the adapter, the WebSocket history handler (which prepends), and the
     * push handlers (which append). The adapter is notified only through the code 200 message.
     */
    private val chatList = ArrayList<ChatBean>()
    private val linearLayoutManager by lazy {
        LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Holds the server's game entries from the last join. onSuccess removes exactly these objects
     * from funcList before it inserts the new ones, and onRobRedPacketSuccess reads the first
     * entry's gameCode to pick a sound.
     */
    private var gamePlayInfos = ArrayList<GamePlayInfo>()
    /**
     * Function entries in display order: the server game entries first, then the fixed entries
     * added by initGamePlayInfos.
     */
    private val funcList = ArrayList<GamePlayInfo>()
    private val gridLayoutManager by lazy {
        GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false)
    }

    /**
     * Messages sent through this handler come back to this fragment's onMessage. Code 200 means
     * the chat list changed; code 201 carries a SystemPushBean in obj.
     */
    private val handler = WeakHandler(this)
    /**
     * Sets up the title button, the refresh layout, both lists and the click targets, then asks
     * the WebSocket for the room history. code and roomId are read here, before connectWebSocket
     * builds the channel name from roomId.
     */
    override fun initView(view: View) {
        titleBar?.setRightBtnVisibility(View.VISIBLE)
        titleBar?.setRightBackground(R.drawable.icon_group)
        titleBar?.setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (gameRoomInfo != null) {
                    val bundle = Bundle()
                    bundle.putSerializable("extra_bean", gameRoomInfo?.roomInfo)
                    mActivity.startFragmentActivity(mActivity.getString(R.string.group_detail),
                        bundle, GroupInfoDetailFragment::class.java
                    )
                }
            }
        })

        // arguments?.getString returns null when arguments are absent, so code and roomId stay
        // null unless the arguments exist.
        if (arguments != null) {
            code = arguments?.getString("extra_code", "")
            roomId = arguments?.getInt("extra_id", 0)
        }

        refresh_layout.setHeaderTriggerRate(0.8f)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setOnLoadMoreListener(this)
        // Load-more is switched off, so onLoadMore only runs if something enables it later;
        // pull-to-refresh stays active.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setEnableAutoLoadMore(false)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))
        refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))

        initGameRoomList()
        initGamePlayInfos()
        initFuncList()

        group_chat_rl.setOnClickListener(this)
        title_ll.setOnClickListener(this)
        remark_iv.setOnClickListener(this)

        // The text input is disabled, so this screen only shows messages and never sends them.
        content_et.setEditTextEnabled(false)

        // Builds the channel name from roomId, e.g. 12 gives "SendRpkPush12". The WebSocket
        // callback compares incoming rooms against the same name.
        connectWebSocket("SendRpkPush$roomId")
    }

    /**
     * This is requested again on both refresh and load-more, and each success replaces the game
     * entries of the function list in onSuccess.
     */
    private fun joinGameRoom(){
        // The host is the stored line address, or ServerConfig.getBaseUrl() if none is stored. The
        // endpoint path is appended directly, so the stored value must end with a slash.
        val host = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address", ServerConfig.getBaseUrl()
        ).toString()
        val params = HashMap<String, Serializable>()
        // Both !! calls throw if the fragment was created without arguments, because code and
        // roomId then stay null.
        params["code"] = code!!
        params["roomId"] = roomId!!
        params["token"] = RedPacketApplication.context.getUserToken()
        gameRoomPresenter.fetchGameRoom(host + "api/joinGameRoom", params)
    }

    /**
     * Plays the sound once SoundPool reports that it has finished loading. Playing before then
     * could find no loaded sample. It uses the id returned by load, plays once (loop 0) at full
     * volume and normal rate, and ignores sampleId and status.
     */
    private inner class LoadCompleteListener internal constructor(private val soundId: Int) :
        SoundPool.OnLoadCompleteListener {
        override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
        }
    }

    /**
     * Handles PubNub messages on the room's channel the same way as the WebSocket push branch: it
     * parses a ChatBean, may play the notification sound, appends the bean and posts code 200. The
     * status and presence handlers take no action.
     */
    private val pubNubCallback = object : SubscribeCallback() {
        override fun status(pubnub: PubNub, status: PNStatus) {
            if (status.operation === PNOperationType.PNSubscribeOperation) {
                if (status.affectedChannels.contains("SendRpkPush$roomId")) {

                }
            }
        }

        override fun message(pubnub: PubNub, message: PNMessageResult) {
            val channelName = message.getChannel()
            // Messages from any other channel are dropped.
            if (message.channel == "SendRpkPush$roomId") {
                val msgJsonString = message.message
                println("Received message content: $msgJsonString")
                val bean = Gson().fromJson(msgJsonString, ChatBean::class.java)
                if (bean != null) {
                    val userInfo = LitePal.findFirst(UserInfoResponse::class.java)
                    if (userInfo != null) {
                        // The voice flag comes from the first UserInfoResponse row saved with
                        // LitePal. If no row is saved, no sound plays.
                        if (userInfo.isOpenVoice == 1) {
                            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            val ringtone = RingtoneManager.getRingtone(RedPacketApplication.context, notification)
                            ringtone.play()
                        }
                    }
                    // The list is changed here, but the adapter is told about it only when the
                    // code 200 message reaches onMessage.
                    chatList.add(bean)
                    val msg = Message()
                    msg.what = 200
                    handler.sendMessage(msg)
                }
            }
        }

        override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {

        }
    }

    /**
     * Binds chatList to the adapter and installs the open-packet handler. The handler marks the
     * packet as clicked, both saved and in memory, then asks the server for the packet's state
     * before anything is robbed.
     */
    private fun initGameRoomList() {
        gameRoomAdapter = GameRoomAdapter(mActivity, chatList)
        recycler_view.adapter = gameRoomAdapter
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()

        // ClickUtils.isRepeatClick drops quick repeated taps, so one tap sends one before-info
        // request.
        gameRoomAdapter.setOnOpenClick {
            if (ClickUtils.isRepeatClick) {
                return@setOnOpenClick
            }

            // Only chat items of type 1 carry a red packet; every other type is ignored.
            if (it.type != 1) return@setOnOpenClick

            ext = it.redPacketInfo.ext

            // Saves a RedPacketBean only on the first tap. The WebSocket history handler later
            // matches these rows by gameRoomId and sn to restore hasClick after a reload.
            if (!it.redPacketInfo.hasClick) {
                RedPacketBean(it.redPacketInfo.gameRoomId, it.redPacketInfo.sn).save()
            }
            it.redPacketInfo.hasClick = true
            gameRoomAdapter.notifyDataSetChanged()

            val params = HashMap<String, Serializable>()
            params["sn"] = it.redPacketInfo.sn
            // A null ext leaves the key out of the request; the default "" is sent as an empty
            // value.
            if (ext != null) {
                params["ext"] = ext!!
            }
            params["token"] = RedPacketApplication.context.getUserToken()
            val host = PreferenceUtils.get(
                RedPacketApplication.context,
                "key_preference_line_on_address", ServerConfig.getBaseUrl()
            ).toString()
            // The response arrives in onRedPacketSuccess, or in onRedPacketError, which shows a
            // toast.
            redPacketBeforeInfoPresenter.requestRedPacketBeforeInfo(host + "api/RobRedPacketBeforeInfo", params)
        }

        // This listener closes the function panel when a fling starts.
        recycler_view.addOnScrollListener(mOnScrollListener)
    }

    /**
     * With an empty chatList the position is -1.
     */
    private fun scrollToBottom() {
        if (recycler_view != null) {
            recycler_view?.scrollToPosition(chatList.size - 1)
        }
    }

    /**
     * Builds the fixed function entries. Their ids (10002 to 10009) select the matching branch in
     * the click handler of initFuncList.
     */
    private fun initGamePlayInfos() {
        val redPacketEntry = GamePlayInfo(
            10002, mActivity.getString(R.string.red_packet),
            R.drawable.icon_red_packet_hint
        )
        val balanceEntry = GamePlayInfo(
            10003, mActivity.getString(R.string.balance),
            R.drawable.icon_balance_hint
        )
        val depositEntry = GamePlayInfo(
            10004, mActivity.getString(R.string.deposit),
            R.drawable.icon_deposit_hint
        )
        val freePayEntry = GamePlayInfo(
            10005, mActivity.getString(R.string.free_pay),
            R.drawable.icon_free_pay
        )
        val playWayEntry = GamePlayInfo(
            10007, mActivity.getString(R.string.play_way),
            R.drawable.icon_play_way_hint
        )
        val serviceEntry = GamePlayInfo(
            10008, mActivity.getString(R.string.service),
            R.drawable.icon_service_hint
        )
        val helpEntry = GamePlayInfo(
            10009, mActivity.getString(R.string.help),
            R.drawable.icon_help_hint
        )

        // The red packet entry is added only if gameRoomInfo already holds a room whose gameCode
        // is "qznn" when initView calls this method. This method does not run again after a later
        // join.
        if (gameRoomInfo != null) {
            if (gameRoomInfo?.roomInfo != null) {
                if (gameRoomInfo?.roomInfo?.gameCode == "qznn") {
                    funcList.add(redPacketEntry)
                }
            }
        }

        // These six entries are always appended in this order; server game entries go in front of
        // them later.
        funcList.add(balanceEntry)
        funcList.add(depositEntry)
        funcList.add(freePayEntry)
        funcList.add(playWayEntry)
        funcList.add(serviceEntry)
        funcList.add(helpEntry)
    }

    /**
     * Shows funcList in a four-column grid. Each tap dispatches on the entry id and then toggles
     * the panel.
     */
    private fun initFuncList() {
        funcAdapter = FuncAdapter(mActivity, funcList, R.layout.item_func)
        func_recycler_view.adapter = funcAdapter
        func_recycler_view.layoutManager = gridLayoutManager
        func_recycler_view.itemAnimator = DefaultItemAnimator()

        // Adds a divider between the grid cells, using a 24 dp spacing value and the common
        // background colour.
        val divider = RecyclerViewDividerDecoration(
            mActivity, 2, dpToPx(mActivity, 24f),
            ContextCompat.getColor(mActivity, R.color.common_bg)
        )
        func_recycler_view.addItemDecoration(divider)

        funcAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                // The entry is looked up by position in funcList, so the list must match what the
                // adapter shows; onSuccess calls notifyDataSetChanged after every change.
                val info = funcList[position]

                when (info.id) {
                    // Entries with ids 10000 and 10001 open nothing; the tap only toggles the
                    // panel.
                    10000, 10001 -> {
                    }

                    // Opens the send screen with the entry, and also with the room when a join has
                    // succeeded.
                    10002 -> {
                        val bundle = Bundle()
                        bundle.putSerializable("extra_bean2", info)
                        if (gameRoomInfo != null) {
                            bundle.putSerializable("extra_bean", gameRoomInfo?.roomInfo!!)
                        }

                        mActivity.startFragmentActivity(
                            mActivity.getString(R.string.send_red_packet),
                            bundle, SendRedPacketFragment::class.java
                        )
                    }

                    // Fetches the member info. onUserInfoSuccess shows the wallet in a toast.
                    10003 -> {
                        val host = PreferenceUtils.get(
                            RedPacketApplication.context,
                            "key_preference_line_on_address", ServerConfig.getBaseUrl()
                        ).toString()
                        userInfoPresenter.loadUserInfo(
                            host + "api/getMemberInfo",
                            RedPacketApplication.context.getUserToken()
                        )
                    }

                    10004 -> {
                        mActivity.startFragmentActivity(
                            mActivity.getString(R.string.deposit), DepositFragment::class.java
                        )
                    }

                    // Opens settings with the saved user's account, phone, voice flag and free-pay
                    // flag. If no user row is saved, nothing opens.
                    10005 -> {
                        val userInfo = LitePal.findFirst(UserInfoResponse::class.java)
                        if (userInfo != null) {
                            val bundle = Bundle()
                            bundle.putString("extra_account", userInfo.account)
                            bundle.putString("extra_phone", userInfo.telephone)
                            bundle.putInt("extra_open_voice", userInfo.isOpenVoice)
                            bundle.putInt("extra_free_pay", userInfo.isFreePay)
                            mActivity.startFragmentActivity(
                                mActivity.getString(R.string.setting), bundle, SettingFragment::class.java
                            )
                        }
                    }

                    // Reads webPageInfo as it stands, without reloading it; an empty helper path
                    // returns before the panel toggle below.
                    10006 -> {
                        if (webPageInfo != null) {
                            if (TextUtils.isEmpty(webPageInfo?.helper)) return

                            val bundle = Bundle()
                            bundle.putString("extra_path", webPageInfo?.helper)
                            mActivity.startFragmentActivity("", bundle,
                                WebViewFragment::class.java
                            )
                        }
                    }

                    // Opens the room's game rules page in a web view; this needs a successful
                    // join.
                    10007 -> {
                        if (gameRoomInfo != null && gameRoomInfo?.roomInfo != null) {
                            val bundle = Bundle()
                            bundle.putString("extra_path", gameRoomInfo?.roomInfo?.gamePlayPath)
                            mActivity.startFragmentActivity("", bundle,
                                WebViewFragment::class.java
                            )
                        }
                    }

                    10008 -> {
                        if (gameRoomInfo != null) {
                            if (TextUtils.isEmpty(gameRoomInfo?.customerService)) return

                            val bundle = Bundle()
                            bundle.putString("extra_path", gameRoomInfo?.customerService)
                            mActivity.startFragmentActivity("", bundle,
                                WebViewFragment::class.java
                            )
                        }
                    }

                    // Reloads webPageInfo from LitePal first, so this entry shows the latest saved
                    // helper path.
                    10009 -> {
                        webPageInfo = LitePal.findFirst(WebPageResponse::class.java)
                        if (webPageInfo != null) {
                            if (TextUtils.isEmpty(webPageInfo?.helper)) return

                            val bundle = Bundle()
                            bundle.putString("extra_path", webPageInfo?.helper)
                            mActivity.startFragmentActivity("", bundle,
                                WebViewFragment::class.java
                            )
                        }
                    }

                    else -> {
                        // Server game entries reach this branch, and the send screen is picked by
                        // gameCode: "qznn" opens SendRedPacketFragment and "hlsl" opens
                        // SendRedPacketPlusFragment. Any other code opens nothing, but the panel
                        // still toggles.
                        val bundle = Bundle()
                        bundle.putSerializable("extra_bean2", info)
                        if (gameRoomInfo != null) {
                            bundle.putSerializable("extra_bean", gameRoomInfo?.roomInfo!!)
                        }

                        when (info.gameCode) {
                            "qznn" -> {
                                mActivity.startFragmentActivity(
                                    mActivity.getString(R.string.send_red_packet),
                                    bundle, SendRedPacketFragment::class.java
                                )
                            }
                            "hlsl" -> {
                                mActivity.startFragmentActivity(
                                    mActivity.getString(R.string.send_red_packet),
                                    bundle, SendRedPacketPlusFragment::class.java
                                )
                            }
                        }
                    }
                }

                // Reached after every branch that does not return early, so a tap on an entry
                // normally closes the open panel.
                func_ll.visibility = if (funcVisible) View.GONE else View.VISIBLE
                funcVisible = !funcVisible
            }
        })
    }

    /**
     * The same join request is sent again; its success replaces the game entries in funcList.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNo++
        joinGameRoom()
    }

    /**
     * The refresh indicator is finished at once, without waiting for the join response.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNo = 1
        joinGameRoom()
        refreshLayout.finishRefresh()
    }

    /**
     * Detaches all four presenters and removes the WebSocket listener. The WebSocket handler is a
     * shared default instance, so only this fragment's listener is removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        gameRoomPresenter.detachView()
        redPacketBeforeInfoPresenter.detachView()
        robRedPacketPresenter.detachView()
        userInfoPresenter.detachView()
        WebSocketHandler.getDefault().removeListener(websocketCallback)
    }

    /**
     * A null data field leaves the previous entries and notice unchanged, but gameRoomInfo is
     * still set to null.
     */
    override fun onSuccess(baseResponse: BaseResponse<GameRoomResponse>) {
        gameRoomInfo = baseResponse.data
        if (gameRoomInfo != null) {
            // Removes the objects that the previous response inserted, compared by equals. The
            // first call removes nothing, because gamePlayInfos starts empty.
            funcList.removeAll(gamePlayInfos)
            gamePlayInfos = gameRoomInfo?.gamePlayInfo!!
            val remark = gameRoomInfo?.roomInfo?.notice
            // The notice bar is shown only when the room has notice text; remark_tv is selected so
            // that it can scroll as a marquee.
            if (TextUtils.isEmpty(remark)) {
                remark_ll.visibility = View.GONE
                remark_tv.text = ""
            } else {
                remark_ll.visibility = View.VISIBLE
                remark_tv.isSelected = true
                remark_tv.text = remark.toString()
            }

            // Each entry is inserted at its own index, so the server's order is kept and all of
            // them land ahead of the fixed entries. With funcList [balance, deposit, ...] and
            // gamePlayInfos [X, Y], the result is [X, Y, balance, deposit, ...]. The entries an
            // earlier response inserted are removed above, so a refresh does not repeat them.
            gamePlayInfos.indices.forEachIndexed { index, _ ->
                funcList.add(index, gamePlayInfos[index])
            }
            funcAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Called after the dialog's open button triggers a rob. It schedules the sound and opens the
     * detail screen at once.
     */
    override fun onRobRedPacketSuccess(baseResponse: BaseResponse<RobRedPacketResponse>) {
        val bean = baseResponse.data
        // The user row is read now, before the delayed block runs, so a voice setting changed
        // within the delay is not seen.
        val userInfo = LitePal.findFirst(UserInfoResponse::class.java)
        if (refresh_layout != null) {
            // Runs 300 ms later, and only if the voice flag is 1. Example: the first game entry
            // has code "hlsl" and isTreadMine is 1, so voice_mines.mp3 plays. With isTreadMine 2,
            // voice_reward.wav plays; with any other value, no sound plays.
            refresh_layout.postDelayed(Runnable { //完成了领取红包 需要提示
                if (userInfo != null) {
                    if (userInfo.isOpenVoice == 1) {
                        // With no game entries, or a first entry that is not "hlsl", the reward
                        // sound always plays.
                        if (gamePlayInfos.size != 0) {
                            if (gamePlayInfos[0].gameCode == "hlsl") {
                                if (bean.isTreadMine == 1) {   //踩雷
                                    playSound("voice_mines.mp3")
                                } else if (bean.isTreadMine == 2) {    //领取
                                    playSound("voice_reward.wav")
                                }
                            } else {
                                playSound("voice_reward.wav")
                            }
                        } else {
                            playSound("voice_reward.wav")
                        }
                    }
                }
            }, 300)
        }

        // The same three extras (sn, game code, ext) are built in onRedPacketSuccess and in
        // showDetail, so the detail screen gets the same data on every path.
        val bundle = Bundle()
        if (bean != null) {
            bundle.putString("extra_id", bean.sn)
        }
        if (gameRoomInfo != null) {
            bundle.putString("extra_game_code", gameRoomInfo?.roomInfo?.gameCode)
        }
        if (ext != null) {
            bundle.putString("extra_ext", ext)
        }

        mActivity.startFragmentActivity(mActivity.getString(R.string.red_packet_detail),
            bundle, RedPacketDetailFragment::class.java
        )
    }

    /**
     * A new SoundPool is built on every call, and playback waits for LoadCompleteListener.
     */
    private fun playSound(soundName: String) {
        // On versions below Lollipop this method plays nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val soundPool: SoundPool = SoundPool.Builder().setMaxStreams(5).setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(
                    AudioAttributes.CONTENT_TYPE_MUSIC
                ).build()
            ).build()

            var afd: AssetFileDescriptor? = null
            try {
                afd = mActivity.assets.openFd(soundName)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Priority 0 is the value the platform recommends for load.
            val soundId = soundPool.load(afd, 0)
            // The listener is set after load starts. It receives the id that load returned, not
            // the sampleId it is given.
            soundPool.setOnLoadCompleteListener(LoadCompleteListener(soundId))
        }
    }

    override fun onRobRedPacketError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * The three targets are the chat area (closes the panel), the notice close icon, and the title
     * strip (toggles the panel).
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.group_chat_rl -> {
                // Only an open panel is closed, so a tap on the chat area never opens it.
                if (funcVisible) {
                    func_ll.visibility = if (funcVisible) View.GONE else View.VISIBLE
                    funcVisible = !funcVisible
                }
            }
            R.id.remark_iv -> {
                remark_ll.visibility = View.GONE
                remark_tv.text = ""
            }
            // Toggles the panel, then scrolls to the newest message.
            R.id.title_ll -> {
                funcVisible = !funcVisible
                func_ll.visibility =
                    if (funcVisible) View.VISIBLE else View.GONE
                scrollToBottom()
            }
        }
    }

    /**
     * Handles the before-info response and picks one of three outcomes: joined already (isJoin 1),
     * or fully robbed (isRobComplete 1), both of which go straight to the detail screen; otherwise
     * it shows the open dialog.
     */
    override fun onRedPacketSuccess(baseResponse: BaseResponse<RedPacketResponse>) {
        val bean = baseResponse.data
        // isJoin is checked first, so a packet that is both joined and complete follows this
        // branch.
        if (bean.isJoin == 1) {
            val redPacketInfo = bean.redPacketInfo

            val bundle = Bundle()
            if (redPacketInfo != null) {
                bundle.putString("extra_id", redPacketInfo.sn)
            }
            if (gameRoomInfo != null) {
                bundle.putString("extra_game_code", gameRoomInfo?.roomInfo?.gameCode)
            }
            if (ext != null) {
                bundle.putString("extra_ext", ext)
            }

            mActivity.startFragmentActivity(mActivity.getString(R.string.red_packet_detail),
                bundle, RedPacketDetailFragment::class.java
            )
        } else if (bean.isRobComplete == 1) {
            // This branch builds the same detail extras as the isJoin branch above.
            val redPacketInfo = bean.redPacketInfo

            val bundle = Bundle()
            if (redPacketInfo != null) {
                bundle.putString("extra_id", redPacketInfo.sn)
            }
            if (gameRoomInfo != null) {
                bundle.putString("extra_game_code", gameRoomInfo?.roomInfo?.gameCode)
            }
            if (ext != null) {
                bundle.putString("extra_ext", ext)
            }

            mActivity.startFragmentActivity(mActivity.getString(R.string.red_packet_detail),
                bundle, RedPacketDetailFragment::class.java
            )
        } else {
            // A dialog that is still showing blocks a new one, so taps during that time are
            // dropped.
            if (redPacketDialog != null && redPacketDialog?.isShowing!!) return

            // The dialog's open button goes to robRedPacket, whose result arrives in
            // onRobRedPacketSuccess; its detail button goes to showDetail.
            redPacketDialog = RedPacketDialog(mActivity, bean,
                object : OnRedPacketClickListener<RedPacketResponse> {
                    override fun onOpenClick(item: RedPacketResponse) {
                        robRedPacket(item)
                    }

                    // Sends only sn and token; ext is not part of the rob request.
                    fun robRedPacket(redPacketResponse: RedPacketResponse) {
                        val host = PreferenceUtils.get(
                            RedPacketApplication.context,
                            "key_preference_line_on_address", ServerConfig.getBaseUrl()
                        ).toString()

                        val params = HashMap<String, Serializable>()
                        params["sn"] = redPacketResponse.redPacketInfo.sn
                        params["token"] = RedPacketApplication.context.getUserToken()
                        robRedPacketPresenter.requestRobRedPacket(host + "api/RobRedPacket", params)
                    }

                    override fun onDetailClick(item: RedPacketResponse) {
                        showDetail(item)
                    }

                    // Opens the detail screen with the same extras as the other paths, taken from
                    // the response passed in.
                    fun showDetail(redPacketResponse: RedPacketResponse) {
                        val redPacketInfo = redPacketResponse.redPacketInfo

                        val bundle = Bundle()
                        if (redPacketInfo != null) {
                            bundle.putString("extra_id", redPacketInfo.sn)
                        }
                        if (gameRoomInfo != null) {
                            bundle.putString("extra_game_code", gameRoomInfo?.roomInfo?.gameCode)
                        }
                        if (ext != null) {
                            bundle.putString("extra_ext", ext)
                        }

                        mActivity.startFragmentActivity(mActivity.getString(R.string.red_packet_detail),
                            bundle, RedPacketDetailFragment::class.java
                        )
                    }
                })
            redPacketDialog?.show()
        }
    }

    /**
     * Only a fling or programmatic scroll (SETTLING) closes the panel; a plain drag leaves it
     * alone.
     */
    private val mOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            //newState是当前滚动状态 静止没有滚动：SCROLL_STATE_IDLE、正在被外部拖拽：SCROLL_STATE_DRAGGING、自动滚动：SCROLL_STATE_SETTLING
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                // The ternary always yields GONE here because funcVisible is true inside the
                // check.
                RecyclerView.SCROLL_STATE_SETTLING -> {
                    if (funcVisible) {
                        // Looks func_ll up with requireView, which throws if the view is gone when
                        // the callback fires.
                        val funcLl = requireView().findViewById<LinearLayout>(R.id.func_ll)
                        funcLl.visibility = if (funcVisible) View.GONE else View.VISIBLE
                        funcVisible = !funcVisible
                    }
                }
            }
        }
    }

    /**
     * Shows the server's error text for a failed before-info request.
     */
    override fun onRedPacketError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * The parameter carries the full channel name built from the roomId field (12 gives
     * "SendRpkPush12"), while websocketCallback, declared outside this function, compares against
     * the field and rebuilds the same name itself.
     */
    private fun connectWebSocket(room: String) {
        // The loading dialog stays up until code 200 reaches onMessage or a send error arrives.
        dialogHelper.show()

        val jsonObject = JSONObject()
        jsonObject.put("act", "history")
        jsonObject.put("room", room)
        // Asks the server for the history of the room. The reply comes back as an "act" of
        // "history" with the same room name.
        WebSocketHandler.getDefault().send(jsonObject.toString())

        // The listener is added to the shared handler and removed in onDestroy.
        WebSocketHandler.getDefault().addListener(websocketCallback)
    }

    /**
     * Parses each text frame as JSON and routes it by act and room. Room history is prepended,
     * room pushes are appended, and "SystemPush" pushes go to the handler as code 201. Messages
     * for other rooms and other acts are ignored.
     */
    private val websocketCallback = object : SimpleListener() {

        override fun onConnected() {
            LogUtils.logDebugDefault("onConnected")
        }

        override fun onConnectFailed(e: Throwable?) {
            if (e != null) {
                LogUtils.logDebugDefault("onConnectFailed:$e")
            } else {
                LogUtils.logDebugDefault("onConnectFailed:null")
            }
        }

        override fun onDisconnect() {
            LogUtils.logDebugDefault("onDisconnect")
        }

        override fun onSendDataError(errorResponse: ErrorResponse) {
            LogUtils.logDebugDefault("onSendDataError:$errorResponse")
            // A failed send also closes the loading dialog opened by connectWebSocket.
            dialogHelper.dismissDialog()
            errorResponse.release()
        }

        // Each branch only changes chatList and posts a message, so the adapter and dialogs are
        // touched only from onMessage.
        override fun <T : Any?> onMessage(message: String, data: T) {
            LogUtils.logDebugDefault("onMessage(String, T):$message")
            // An empty frame is skipped before JSON parsing.
            if (TextUtils.isEmpty(message)) return

            val json = JSONObject(message)
            val act = json.optString("act")
            val room = json.optString("room")
            // The room must match this fragment's channel, so history for another room is ignored.
            if (act == "history" && room == "SendRpkPush$roomId") {
                val bean = Gson().fromJson(message, BaseChatBean::class.java)
                val history = bean.data
                if (history.isNotEmpty()) {
                    history.forEach { data ->
                        val msgJsonString = data.toString()
                        println("Received message content: $msgJsonString")
                    }
                    // History goes in front of any pushes that arrived first, keeping older
                    // messages on top.
                    chatList.addAll(0, history)
                    // Restores the clicked state from the saved rows. Example: a saved row with
                    // gameRoomId 5 and sn "A" sets hasClick on every type 1 chat whose packet has
                    // gameRoomId 5 and sn "A". The loop scans all of chatList for each saved row.
                    val clickedPackets = LitePal.findAll(RedPacketBean::class.java)
                    clickedPackets.forEach { red ->
                        chatList.filter { chat ->
                            return@filter chat.type == 1
                        }.forEach { chat ->
                            if (red.gameRoomId == chat.redPacketInfo.gameRoomId && red.sn == chat.redPacketInfo.sn) {
                                chat.redPacketInfo.hasClick = true
                            }
                        }
                    }

                    val msg = Message()
                    msg.what = 200
                    handler.sendMessage(msg)
                } else if (history.isEmpty()) {
                    // An empty history shows a toast, and code 200 is still posted so that the
                    // loading dialog closes.
                    showToast(mActivity.getString(R.string.no_data))

                    val msg = Message()
                    msg.what = 200
                    handler.sendMessage(msg)
                }
            } else if (act == "push") {
                // A push for this room is appended at the end, and code 200 scrolls the list down
                // to it.
                if (room == "SendRpkPush$roomId") {
                    val bean = Gson().fromJson(message, PushChatBean::class.java)
                    val chat = bean.data
                    if (chat != null) {
                        val userInfo = LitePal.findFirst(UserInfoResponse::class.java)
                        if (userInfo != null) {
                            if (userInfo.isOpenVoice == 1) {
                                val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                                val ringtone = RingtoneManager.getRingtone(RedPacketApplication.context, notification)
                                ringtone?.play() // null when there is no notification sound to play
                            }
                        }
                        chatList.add(chat)
                        val msg = Message()
                        msg.what = 200
                        handler.sendMessage(msg)
                    }
                } else if (room == "SystemPush") { //全局消息
                    // Global pushes are not tied to roomId, so every open room fragment handles
                    // them.
                    val bean = Gson().fromJson(message, SystemPushChatBean::class.java)
                    val systemPush = bean.data
                    if (systemPush != null) {
                        val msg = Message()
                        msg.what = 201
                        // The payload travels in msg.obj. onMessage casts it back to
                        // SystemPushBean for what == 201.
                        msg.obj = systemPush
                        handler.sendMessage(msg)
                    }
                }
            }
        }

        override fun <T : Any?> onMessage(bytes: ByteBuffer, data: T) {
            LogUtils.logDebugDefault("onMessage(ByteBuffer, T):$bytes")
        }
    }

    /**
     * Receives what this fragment sends through handler. Code 200 refreshes and scrolls the chat;
     * code 201 shows a PushDialog with the SystemPushBean from msg.obj.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            // Any code 200 also closes the loading dialog, so the first history reply or push ends
            // the wait.
            200 -> {
                dialogHelper.dismissDialog()
                gameRoomAdapter.notifyDataSetChanged()
                scrollToBottom()
            }
            201 -> {
                val systemPush = msg.obj as SystemPushBean
                // On Marshmallow and later, a missing overlay permission opens the system settings
                // page for this package. The dialog below is shown either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(mActivity)) {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mActivity.packageName)
                        )
                        mActivity.startActivity(intent)
                    }
                } else {
                    TODO("VERSION.SDK_INT < M")
                }
                val pushDialog = PushDialog(mActivity, systemPush)
                pushDialog.show()
            }
        }
    }

    /**
     * Shows the wallet from the member info response; a null data field shows nothing.
     */
    override fun onUserInfoSuccess(baseResponse: BaseResponse<UserInfoResponse>) {
        val userInfo = baseResponse.data
        if (userInfo != null) {
            showToast("余额：${userInfo.wallet}")
        }
    }

    /**
     * These callbacks have empty bodies, so loading states, room and user-info errors, and
     * failures cause no visible reaction here.
     */
    override fun showLoading() {

    }

    override fun onError(code: Int, errorMsg: String) {

    }

    override fun onUserInfoError(code: Int, errorMsg: String) {

    }

    override fun onFailure(errorMsg: String, code: Int) {

    }

    override fun detachView() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
