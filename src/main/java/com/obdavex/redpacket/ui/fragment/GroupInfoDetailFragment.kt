/*
 * Shows one group room's name, notice and remark from the RoomInfo passed in the arguments, plus a
 * five-column grid preview of its members fetched from the server. initView reads the room and
 * wires the views, and loadData then asks the presenter for the first 10 members. The presenter
 * reports back through onSuccess, onError and the other contract callbacks. Clicks open a web page
 * for the game's play path, or the full member list with the room id and game code passed under
 * the keys GroupMemberFragment reads.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.GroupMemberPlusAdapter
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.mvp.contract.GroupMemberContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.GroupMemberResponse
import com.obdavex.redpacket.mvp.model.bean.response.RoomInfo
import com.obdavex.redpacket.mvp.presenter.GroupMemberPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import kotlinx.android.synthetic.main.fragment_group_info_detail.*
import java.io.Serializable

class GroupInfoDetailFragment : BaseFragment(), View.OnClickListener, GroupMemberContract.View {
    /**
     * Set only in initView. While it is null, no members are requested and the play and
     * member-list clicks do nothing.
     */
    private var roomInfo: RoomInfo? = null
    /**
     * Assigned in setupRecyclerView during initView. onSuccess uses it, so a response must not
     * arrive before initView has run.
     */
    private lateinit var groupMemberAdapter: GroupMemberPlusAdapter
    /**
     * The list handed to the adapter. onSuccess appends to it and then calls notifyDataSetChanged.
     */
    private val groupMembers = arrayListOf<GroupMemberResponse>()


    /**
     * Five cells per row, scrolling vertically, not reversed.
     */
    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(mActivity, 5, RecyclerView.VERTICAL, false)
    }

    private val groupMemberPresenter: GroupMemberPresenter by lazy {
        GroupMemberPresenter()
    }

    // The presenter is lazy, so touching it here creates and attaches it during construction,
    // before loadData can call it. It is detached in onDestroy.
    init {
        groupMemberPresenter.attachView(this)
    }


    override fun loadData() {
        loadRoomMembers()
    }

    /**
     * Requests nothing unless initView has already set roomInfo.
     */
    private fun loadRoomMembers() {
        roomInfo?.let {
            // The saved line address falls back to ServerConfig.getBaseUrl(). It is joined directly to
            // "api/...", so it must end with a slash.
            val serverAddress: String = PreferenceUtils.get(
                RedPacketApplication.context,
                "key_preference_line_on_address",
                ServerConfig.getBaseUrl()
            ).toString()
            // A RoomInfo without gameCode or id throws here because of the !! casts. Only page 1
            // of size 10 is asked for; the full paged list lives in GroupMemberFragment.
            val map = hashMapOf<String, Serializable>("code" to it.gameCode!!)
            map["roomId"] = it.id!!
            map["page"] = 1
            map["pageSize"] = 10
            map["token"] = RedPacketApplication.context.getUserToken()
            groupMemberPresenter.fetchGroupMembers(serverAddress + "api/getRoomMemberList", map)
        }
    }

    override fun initView(view: View) {
        // When arguments exist but hold nothing under "extra_bean", null is cast to the non-null
        // RoomInfo and the cast throws.
        roomInfo = if (arguments != null) arguments?.getSerializable("extra_bean") as RoomInfo else null
        group_play_ll.setOnClickListener(this)
        delete_exit_tv.setOnClickListener(this)
        total_member_tv.setOnClickListener(this)
        setupRecyclerView()
        // Without a room, the three texts keep whatever the layout sets.
        roomInfo?.let {
            group_name_tv.text = roomInfo?.name
            group_notice_tv.text = roomInfo?.notice
            group_known_tv.text = roomInfo?.remark
        }
    }


    private fun setupRecyclerView() {
        groupMemberAdapter = GroupMemberPlusAdapter(mActivity, groupMembers, R.layout.layout_group_member_plus)
        recycler_view.adapter = groupMemberAdapter
        recycler_view.layoutManager = gridLayoutManager
        recycler_view.setItemAnimator(DefaultItemAnimator()) // 添加动画默认
        val divider = RecyclerViewDividerDecoration(
            mActivity,
            2, dpToPx(mActivity, 20f),
            ContextCompat.getColor(mActivity, R.color.white)
        )
        recycler_view.addItemDecoration(divider)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_info_detail
    }

    override fun onClick(v: View?) {
        // back_iv is matched here, but initView registers this listener only for group_play_ll,
        // delete_exit_tv and total_member_tv.
        when (v!!.id) {
            R.id.group_play_ll -> {
                roomInfo?.let {
                    val bundle = Bundle()
                    // The web view gets the play path under "extra_path" and an empty title.
                    bundle.putString("extra_path", it.gamePlayPath)
                    mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
                }
            }
            R.id.back_iv -> {
                mActivity.finish()
            }
            R.id.total_member_tv -> {
                roomInfo?.let {
                    val bundle = Bundle()
                    // The keys "extra_id" and "extra_game_code" are the ones
                    // GroupMemberFragment.initView reads back.
                    bundle.putInt("extra_id", roomInfo?.id!!)
                    bundle.putString("extra_game_code", roomInfo?.gameCode)
                    mActivity.startFragmentActivity(mActivity.getString(R.string.total_member), bundle, GroupMemberFragment::class.java)
                }
            }
        }
    }

    /**
     * Appends the returned members rather than replacing them. The label shows the server's total,
     * not the preview size: total 37 gives "全部群成员(37) >" with at most 10 cells.
     */
    override fun onSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<GroupMemberResponse>>>) {
        val commonDataResponse = baseResponse.data
        groupMembers.addAll(commonDataResponse.data)
        total_member_tv.text = "全部群成员(" + commonDataResponse.total + ") >"
        groupMemberAdapter.notifyDataSetChanged()
    }

    /**
     * Failures are silent here, while onError shows a toast.
     */
    override fun onFailure(errorMsg: String, errorCode: Int) {
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * No loading indicator on this screen. detachView below does nothing either.
     */
    override fun showLoading() {
    }

    override fun detachView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        groupMemberPresenter.detachView()
    }
}
