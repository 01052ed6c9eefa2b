/*
 * Shows a paged list of game rooms fetched through a presenter, and keeps each room's red-packet
 * count and time current from pushed socket messages. loadData and the refresh and load-more
 * callbacks set page and call requestRoomList. The presenter answers through onRoomSuccess, which
 * replaces or extends roomList, redraws the adapter and rebuilds the channel names from the rooms.
 * websocketListener updates room fields and posts code 200 or 201 to messageHandler, so the list
 * redraw and the push dialog happen in onMessage(Message). onDestroy detaches the presenter and
 * removes the socket listener.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.RoomAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.ChatBean
import com.obdavex.redpacket.bean.PushChatBean
import com.obdavex.redpacket.bean.SystemPushBean
import com.obdavex.redpacket.bean.SystemPushChatBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.helper.WeakHandler
import com.obdavex.redpacket.mvp.contract.RoomContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.RoomResponse
import com.obdavex.redpacket.mvp.presenter.RoomListPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.ClickUtils
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.LogUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.PushDialog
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
import java.io.Serializable
import java.nio.ByteBuffer
import kotlinx.android.synthetic.main.fragment_room_list.*
import org.json.JSONObject

/**
 * 房间列表
 */
class RoomListFragment : BaseFragment(), WeakHandler.MessageCallback, RoomContract.View, OnLoadMoreListener, OnRefreshListener {

    /**
     * One-based page number. onRoomSuccess overwrites it with the page the server reports back.
     */
    private var page = 1
    private var pageSize = 15
    /**
     * Stays 0 until the first successful response, so a load-more before then only shows the
     * no-more-data toast.
     */
    private var totalPages = 0
    /**
     * Read from the "extra_code" argument in initView, and sent as the "code" parameter only when
     * it is not null.
     */
    private var code: String? = null
    /**
     * Passed to RoomAdapter in initRecyclerView. The code changes this list in place and then
     * calls notifyDataSetChanged, so it must stay the same instance.
     */
    private var roomList = ArrayList<RoomResponse>()
    /**
     * Holds "SendRpkPush" plus the id of each room in roomList. Pushed messages for any other room
     * name are ignored.
     */
    private var channelNames: List<String> = ArrayList()
    private lateinit var roomAdapter: RoomAdapter
    private val roomListPresenter by lazy { RoomListPresenter() }
    private val linearLayoutManager by lazy { LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) }
    /**
     * Receives the codes 200 and 201 from the socket callbacks and hands each one to
     * onMessage(Message).
     */
    private val messageHandler = WeakHandler(this)

    /**
     * Attaches at construction, so the presenter has its view before any request. The view is
     * detached again in onDestroy.
     */
    init {
        roomListPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_list
    }

    /**
     * Resetting to page 1 makes onRoomSuccess clear roomList before adding, so a refresh replaces
     * the list instead of appending to it.
     */
    override fun loadData() {
        page = 1
        pageSize = 15
        requestRoomList()
    }

    /**
     * 请求群组列表
     */
    private fun requestRoomList() {
        // The stored line address falls back to ServerConfig.getBaseUrl(). It must end with "/" because
        // the API path is appended directly.
        val baseUrl = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        //请求获取群组列表
        val params = HashMap<String, Serializable>()
        // code is null only when the fragment has no arguments, because initView passes a default
        // to getString.
        if (code != null) {
            params["code"] = code!!
        }
        params["page"] = page
        params["pageSize"] = pageSize
        params["token"] = RedPacketApplication.context.getUserToken()

        // The result arrives later through onRoomSuccess, onError or onFailure, not as a return
        // value.
        roomListPresenter.requestRoomList("${baseUrl}api/getGameRoomListByCode", params)
    }

    override fun initView(view: View) {
        // Must run before any request, because requestRoomList reads code.
        code = arguments?.getString("extra_code", "")
        refresh_layout.setHeaderTriggerRate(0.8f)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setOnLoadMoreListener(this)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setEnableAutoLoadMore(true)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))
        refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))
        initRecyclerView()
    }

    private fun initRecyclerView() {
        roomAdapter = RoomAdapter(mActivity, roomList, R.layout.layout_room)
        recycler_view.adapter = roomAdapter
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        val divider = RecyclerViewDividerDecoration(mActivity, 0, R.drawable.divider_shape_four)
        recycler_view.addItemDecoration(divider)
        roomAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Drops rapid repeat taps so the chat screen is not opened twice.
                if (ClickUtils.isRepeatClick) {
                    return
                }
                // position indexes roomList directly, because it is the list the adapter displays.
                val roomResponse = roomList[position]
                val bundle = Bundle()
                bundle.putString("extra_code", roomResponse.gameCode)
                bundle.putInt("extra_id", roomResponse.id)
                // Opens GroupChatFragment under the room's name, passing its gameCode and id as
                // arguments.
                mActivity.startFragmentActivity(roomResponse.name, bundle, GroupChatFragment::class.java)
            }
        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: with a total of 40 and pageSize 15, totalPages is 3, so page 3 shows the toast
        // instead of requesting more.
        if (page < totalPages) {
            page++
            requestRoomList()
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }
        // Called at once rather than after the response, so the footer stops before the new page
        // arrives.
        refreshLayout.finishLoadMore()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
        // As with load-more, the header closes before the first-page response comes back.
        refreshLayout.finishRefresh()
    }

    override fun onRoomSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<RoomResponse>>>) {
        val data = baseResponse.data
        page = data.page
        pageSize = data.pageSize
        // Rounds up. A total of 31 with pageSize 15 gives 2 + 1 = 3 pages, a total of 30 gives
        // exactly 2, and a total of 0 gives 0.
        totalPages = data.total / pageSize + if (data.total % pageSize == 0) 0 else 1
        // Only the first page replaces the list and decides the empty-state view. Later pages only
        // append.
        if (page == 1) {
            roomList.clear()
            if (data.data.size <= 0) {
                close_tv.visibility = View.VISIBLE
            } else {
                close_tv.visibility = View.GONE
            }
        }
        roomList.addAll(data.data)
        roomAdapter.notifyDataSetChanged()
        // Runs after every page, so channelNames always covers every room loaded so far.
        subscribeChannels(roomList)
    }

    private fun subscribeChannels(rooms: ArrayList<RoomResponse>) {
        // Rebuilt from every room shown, so the rooms of all loaded pages count as subscribed
        // channels.
        channelNames = rooms.map { "SendRpkPush${it.id}" }
        // The listener is attached here, after a successful load, and removed in onDestroy.
        WebSocketHandler.getDefault().addListener(websocketListener)
    }

    private val websocketListener = object : SimpleListener() {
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
            LogUtils.logDebugDefault("onSendDataError:${errorResponse}")
            // The error response is released once it has been logged.
            errorResponse.release()
        }

        override fun <T : Any?> onMessage(message: String, t: T) {
            LogUtils.logDebugDefault("onMessage(String, T):${message}")
            // Empty text is dropped before parsing. Text that is not JSON makes the JSONObject
            // constructor throw.
            if (TextUtils.isEmpty(message)) {
                return
            }

            val jsonObject = JSONObject(message)
            // optString yields an empty string for a missing key, so messages without "act" or
            // "room" fall through every branch.
            val act = jsonObject.optString("act")
            val channel = jsonObject.optString("room")
            // Only "push" messages are handled. The "SystemPush" room is tested first, so it does
            // not have to be in channelNames.
            if (act == "push") {
                // 系统推送
                if (channel == "SystemPush") {
                    val systemPushChatBean = Gson().fromJson(message, SystemPushChatBean::class.java)
                    val systemPushBean = systemPushChatBean.data
                    if (systemPushBean != null) {
                        val msg = Message()
                        msg.what = 201
                        // Code 201 must carry a SystemPushBean in obj, because onMessage casts it
                        // without a check. Code 200 only redraws the list.
                        msg.obj = systemPushBean
                        messageHandler.sendMessage(msg)
                    }
                    return
                }

                // Before the first page loads, channelNames is empty and room pushes are ignored.
                if (channelNames.isNullOrEmpty()) {
                    return
                }

                if (channelNames.contains(channel)) {
                    val chatBean = Gson().fromJson(message, PushChatBean::class.java)
                    val dataBean = chatBean.data
                    if (dataBean != null) {
                        // Only type 1 pushes change a room. For example, the channel
                        // "SendRpkPush42" gives "42" after substring(11), which is compared with
                        // each room id as text.
                        if (dataBean.type == 1) {
                            // 频道名去掉 "SendRpkPush" 前缀后即为房间 id
                            val resultList = roomList.filter { channel.substring(11) == it.id.toString() }
                            // The channel was built from a room of roomList, so a match is
                            // expected here.
                            val room = resultList[0]
                            // Adds one to the room's red-packet count and replaces its time with
                            // the packet's creation time, formatted as month-day hour:minute.
                            room.redPacketMsgNum = room.redPacketMsgNum + 1
                            val dateStr = dataBean.redPacketInfo.createdAt
                            val date = DateUtils.parseTime(dateStr)
                            room.time = DateUtils.formatDate("MM-dd HH:mm", date)
                            val msg = Message()
                            // The room fields are already updated here, so code 200 only asks
                            // onMessage to redraw the list.
                            msg.what = 200
                            messageHandler.sendMessage(msg)
                        }
                    }
                }
            }
        }

        override fun <T : Any?> onMessage(bytes: ByteBuffer, t: T) {
            LogUtils.logDebugDefault("onMessage(ByteBuffer, T):${bytes}")
        }

    }

    /**
     * Handles PubNub subscription events for the same room channels as the socket listener.
     */
    private val pubNubCallback = object : SubscribeCallback() {
        override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) {
        }

        override fun status(pubnub: PubNub, status: PNStatus) {
            if (status.operation == PNOperationType.PNSubscribeOperation) {
                if (status.affectedChannels.contains("SendRpkPush" + id)) {
                }
            }
        }

        // Follows the socket path, but parses the PubNub message body directly as a ChatBean with
        // no "act" wrapper.
        override fun message(pubnub: PubNub, message: PNMessageResult) {
            val channel = message.channel
            if (channelNames.isNullOrEmpty()) {
                return
            }
            if (channelNames.contains(channel)) {
                val chatMessage = message.message
                println("Received message content: $chatMessage")
                val chatBean = Gson().fromJson(chatMessage, ChatBean::class.java)
                if (chatBean != null) {
                    if (chatBean.type == 1) {
                        // Matches the room by the id after the 11-character channel prefix, as in
                        // the socket listener.
                        val resultList = roomList.filter { channel.substring(11) == it.id.toString() }
                        val room = resultList[0]
                        room.redPacketMsgNum = room.redPacketMsgNum + 1
                        val dateStr = chatBean.redPacketInfo.createdAt
                        val date = DateUtils.parseTime(dateStr)
                        room.time = DateUtils.formatDate("MM-dd HH:mm", date)
                        val msg = Message()
                        msg.what = 200
                        messageHandler.sendMessage(msg)
                    }
                }
            }
        }
    }

    /**
     * Handles the codes posted by the socket callbacks: 200 redraws the list, and 201 shows a
     * system push.
     */
    override fun onMessage(msg: Message) {
        when (msg.what) {
            200 -> {
                roomAdapter.notifyDataSetChanged()
            }
            201 -> {
                val systemPushBean = msg.obj as SystemPushBean
                // On API 23 and later, a missing overlay permission opens the system settings
                // screen for this package. The dialog is then shown whether or not the permission
                // was granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(mActivity)) {
                        val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + mActivity.packageName))
                        mActivity.startActivity(intent)
                    }
                } else {
                    TODO("VERSION.SDK_INT < M")
                }
                val pushDialog = PushDialog(mActivity, systemPushBean)
                pushDialog.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached before the socket listener is removed, so no later response
        // reaches this view.
        roomListPresenter.detachView()
        WebSocketHandler.getDefault().removeListener(websocketListener)
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        // The page asked for was not loaded, so the next load-more asks for it again.
        page--
    }

    /**
     * Undoes the page step in the same way as onError.
     */
    override fun onFailure(errorMsg: String, errorCode: Int) {
        page--
    }

    override fun showLoading() {
    }

    override fun detachView() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
