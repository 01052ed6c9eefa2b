/*
 * Lets the user compose a red packet for one room and play mode, then submit it through the
 * presenter. Room limits and play settings come from the fragment arguments and drive the hints,
 * the optional mine grid and the range checks. Typing an amount updates money_tv and enables
 * plug_money_tv only inside the room's range. A click reads money_tv back and sends the request.
 * The presenter answers through onResultSuccess or onError, and error 102 opens a pay-password
 * dialog that resends the request with the password; mines, roomInfo and gamePlayInfo are shared
 * by both request builders.
 */
package com.obdavex.redpacket.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.MinesAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.MinesBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.mvp.contract.StringResultContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.GamePlayInfo
import com.obdavex.redpacket.mvp.model.bean.response.RoomInfo
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.presenter.SendRedPacketPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.PasswordEditText
import org.litepal.LitePal
import java.io.Serializable

/**
 * 加号玩法
 */
class SendRedPacketPlusFragment : BaseFragment(), View.OnClickListener, StringResultContract.View {

    /**
     * Created on first use, which is the init block below, and detached again in onDestroy.
     */
    private val sendRedPacketPresenter by lazy { SendRedPacketPresenter() }

    /**
     * Supplies minMoney, maxMoney and id. While null, range checks are skipped, money_tv stays at
     * ￥0.00 and gameRoomId is not sent.
     */
    private var roomInfo: RoomInfo? = null

    /**
     * gameCode selects the UI branch and the request fields. redPacketCount (7 or 9) selects the
     * mine selection rule and the multiplier text.
     */
    private var gamePlayInfo: GamePlayInfo? = null

    /**
     * Assigned only in setupMinesRecycler, which runs only for "hlsl", so other modes must not
     * touch it.
     */
    private lateinit var minesAdapter: MinesAdapter

    /**
     * Lays out mine numbers five per row.
     */
    private val gridLayoutManager by lazy { GridLayoutManager(mActivity, 5, GridLayoutManager.VERTICAL, false) }

    init {
        // Binds the presenter when the fragment is constructed, before any view exists.
        sendRedPacketPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_send_red_packet_plus

    override fun initView(view: View) {
        if (arguments != null) {
            // When arguments is present, both extras must be present too, because the non-null
            // casts require them.
            roomInfo = arguments?.getSerializable("extra_bean") as RoomInfo
            gamePlayInfo = arguments?.getSerializable("extra_bean2") as GamePlayInfo
        }

        //初始化控件显示
        if (roomInfo != null) {
            // Hint shows the inclusive room range, e.g. minMoney 10 and maxMoney 100 give
            // formatMoney(10)～formatMoney(100).
            requireView().findViewById<EditText>(R.id.total_money_tv).hint = roomInfo?.let { formatMoney(it.minMoney) } + '～' + roomInfo?.let { formatMoney(it.maxMoney) }
            requireView().findViewById<TextView>(R.id.range_hint_tv).text = mActivity.getString(R.string.red_packet_range_plus_hint) + roomInfo?.let { formatMoney(it.minMoney) } + '～' + roomInfo?.let { formatMoney(it.maxMoney) }
        }
        if (gamePlayInfo != null) {
            // Only "hlsl" and "qznn" change visibility. Any other code keeps the layout defaults
            // and only sets count_tv.
            when (gamePlayInfo?.gameCode) {
                "hlsl" -> {
                    setupMinesRecycler()

                    requireView().findViewById<TextView>(R.id.game_multiple_tv).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.mines_ll).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mines_range_tv).visibility = View.VISIBLE

                    // mineRange is a pipe-separated list of integers, and each part must parse or
                    // parseInt throws. Each part becomes an unselected MinesBean, appended to
                    // mines in list order.
                    if (!TextUtils.isEmpty(gamePlayInfo?.mineRange!!)) {
                        val ranges = gamePlayInfo?.mineRange!!.split("|")
                        ranges.forEach {
                            mines.add(MinesBean(false, Integer.parseInt(it)))
                        }

                        // Shows the first and last entries as written, so the label is only a true
                        // min～max if mineRange is sorted.
                        requireView().findViewById<TextView>(R.id.mines_range_tv).text = mActivity.getString(R.string.mines_range) + ranges[0] + '～' + ranges.last()
                    }
                    // Starting multiplier with no mines chosen: 7 packets shows 1.6 and 9 packets
                    // shows 1.1. 1.1 matches the zero-mine case in the click handler. Other counts
                    // leave the layout text.
                    if (gamePlayInfo?.redPacketCount == 7) {
                        requireView().findViewById<TextView>(R.id.game_multiple_tv).text = mActivity.getString(R.string.game_multiple_start) + "1.6" + mActivity.getString(R.string.game_multiple_end)
                    } else if (gamePlayInfo?.redPacketCount == 9) {
                        requireView().findViewById<TextView>(R.id.game_multiple_tv).text = mActivity.getString(R.string.game_multiple_start) + "1.1" + mActivity.getString(R.string.game_multiple_end)
                    }
                }
                "qznn" -> {
                    // This mode has no mines, so the mine list stays empty and no "mines"
                    // parameter is ever built.
                    requireView().findViewById<TextView>(R.id.game_multiple_tv).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.mines_ll).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.mines_range_tv).visibility = View.GONE
                }
            }

            // Converts the count to text; a null count would show as the string null.
            requireView().findViewById<TextView>(R.id.count_tv).text = gamePlayInfo?.redPacketCount.toString() + ""
        }

        requireView().findViewById<EditText>(R.id.total_money_tv).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, so the enabled state and money_tv always follow the latest text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                if (TextUtils.isEmpty(text)) {
                    // Returns before the range check, so plug_money_tv keeps its previous state.
                    // onClick then rechecks 0.00 against the range.
                    requireView().findViewById<TextView>(R.id.money_tv).text = "￥0.00"
                    return
                }

                if (roomInfo != null) {
                    val minMoney = roomInfo?.minMoney!!
                    val maxMoney = roomInfo?.maxMoney!!
                    // Text that does not parse, such as a lone ".", counts as 0.
                    val money = text.toFloatOrNull() ?: 0f
                    // Inclusive bounds: with min 10 and max 100, typing 100 enables the button and
                    // 100.5 disables it.
                    if (money >= minMoney && money <= maxMoney) {
                        requireView().findViewById<TextView>(R.id.plug_money_tv).isSelected = true
                        requireView().findViewById<TextView>(R.id.plug_money_tv).isClickable = true
                    } else {
                        requireView().findViewById<TextView>(R.id.plug_money_tv).isSelected = false
                        requireView().findViewById<TextView>(R.id.plug_money_tv).isClickable = false
                    }

                    // money_tv is the submitted amount: onClick and the 102 handler read it back
                    // after stripping ￥.
                    requireView().findViewById<TextView>(R.id.money_tv).text = "￥" + formatMoney(money)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        requireView().findViewById<TextView>(R.id.plug_money_tv).setOnClickListener(this)

        // Starting state before any input: zero amount and a disabled send button.
        requireView().findViewById<TextView>(R.id.money_tv).text = "￥0.00"
        requireView().findViewById<TextView>(R.id.plug_money_tv).isSelected = false
        requireView().findViewById<TextView>(R.id.plug_money_tv).isClickable = false
    }


    /**
     * Nothing to fetch; all data arrives through arguments.
     */
    override fun loadData() {

    }

    /**
     * No loading indicator is shown while the request runs.
     */
    override fun showLoading() {

    }

    override fun detachView() {

    }

    /**
     * Filled once in initView, toggled by grid taps, and read by both request builders to form the
     * "mines" parameter.
     */
    private val mines: ArrayList<MinesBean> = ArrayList()

    private fun setupMinesRecycler() {
        minesAdapter = MinesAdapter(mActivity, mines, R.layout.item_mines)
        requireView().findViewById<RecyclerView>(R.id.mines_recycler_view).adapter = minesAdapter
        requireView().findViewById<RecyclerView>(R.id.mines_recycler_view).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.mines_recycler_view).itemAnimator = DefaultItemAnimator()
        // Decoration with 10dp white spacing between mine cells.
        val decoration = RecyclerViewDividerDecoration(mActivity, 2,
                dpToPx(mActivity, 10f), ContextCompat.getColor(mActivity, R.color.white))
        requireView().findViewById<RecyclerView>(R.id.mines_recycler_view).addItemDecoration(decoration)

        minesAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                when {
                    // Single choice: clears every entry, then selects the tapped one. Tapping the
                    // selected mine keeps it selected.
                    gamePlayInfo?.redPacketCount == 7 -> {
                        mines.forEach {
                            it.hasSelect = false
                        }
                        mines[position].hasSelect = true
                        minesAdapter.notifyDataSetChanged()
                    }
                    // Multi choice, capped at five. Below five a tap toggles. At five, only
                    // tapping an already selected mine (to clear it) takes effect.
                    gamePlayInfo?.redPacketCount == 9 -> {
                        //最多只能选5个
                        var minesSelect = mines.filter {
                            it.hasSelect
                        }

                        if (minesSelect.size < 5) {
                            mines[position].hasSelect = !mines[position].hasSelect
                        } else if (mines[position].hasSelect) {
                            mines[position].hasSelect = !mines[position].hasSelect
                        }

                        minesAdapter.notifyDataSetChanged()

                        minesSelect = mines.filter {
                            it.hasSelect
                        }

                        // Multiplier from the count after the toggle: 0 or 1 gives 1.1, 2 gives
                        // 1.0, 3 gives 1.25, 4 gives 1.7 and 5 gives 2.2.
                        val mineMultiple: Double = when (minesSelect.size) {
                            0, 1 -> 1.1
                            2 -> 1.0
                            3 -> 1.25
                            4 -> 1.7
                            else -> 2.2
                        }

                        // The Double is concatenated directly, so 2 mines display as 1.0.
                        requireView().findViewById<TextView>(R.id.game_multiple_tv).text = mActivity.getString(R.string.game_multiple_start) + mineMultiple + mActivity.getString(R.string.game_multiple_end)
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.plug_money_tv) {
            // Takes the amount from money_tv, not the EditText. toFloat below needs formatMoney's
            // output without ￥ to be a plain number.
            val money = requireView().findViewById<TextView>(R.id.money_tv).text.toString().replace("￥", "")

            if (roomInfo != null) {
                val minMoney = roomInfo?.minMoney!!
                val maxMoney = roomInfo?.maxMoney!!
                val moneyValue = money.toFloat()
                // Repeats the watcher's inclusive check. For an empty field this rejects 0.00
                // whenever minMoney is above zero.
                if (!(moneyValue >= minMoney && moneyValue <= maxMoney)) {
                    showToast(mActivity.getString(R.string.red_packet_range_plus_hint) + roomInfo?.minMoney + '～' + roomInfo?.maxMoney)
                    return
                }
            }

            val params = HashMap<String, Serializable>()
            if (roomInfo != null)
                params.put("gameRoomId", roomInfo?.id!!)
            if (gamePlayInfo != null) {
                params.put("gameCode", gamePlayInfo?.gameCode!!)
                when (gamePlayInfo?.gameCode) {
                    "hlsl" -> {
                        // Builds "|n" per selected mine, then removes the first pipe: mines 3 and
                        // 7 give "3|7". With none selected, "mines" is omitted.
                        val minesStrBuilder = StringBuffer()
                        mines.forEach {
                            if (it.hasSelect) {
                                minesStrBuilder.append("|").append("${it.minesNum}")
                            }
                        }

                        if (minesStrBuilder.isNotEmpty()) {
                            val minesStr = minesStrBuilder.replace(0, 1, "").toString()
                            params.put("mines", minesStr)
                        }
                    }
                    "qznn" -> {
                    }
                }
                params.put("gamePlayId", gamePlayInfo?.id!!)
            }
            params.put("money", money)

            params.put("token", RedPacketApplication.context.getUserToken())
            // Uses the saved line address, or the default base URL if none is stored. The endpoint
            // is appended directly, so the address must end with a slash.
            val address = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
            sendRedPacketPresenter.requestSendRedPacket("${address}api/SendOutRedPacket", params)
        }
    }

    override fun onResultSuccess(baseResponse: BaseResponse<String?>) {
        // Shows any server message, then closes the host activity whatever the message was.
        if (!TextUtils.isEmpty(baseResponse.message)) {
            showToast(baseResponse.message)
        }

        mActivity.finish()
    }

    override fun onError(code: Int, errorMsg: String) {
        // 101 and 102 route to the pay-password screens, 300 only shows its message, and other
        // codes are ignored.
        when (code) {
            101 -> {
                // Opens the pay-password setup screen with the stored phone. If no
                // UserInfoResponse row exists, nothing happens.
                val userInfoResponse = LitePal.findFirst(UserInfoResponse::class.java)
                userInfoResponse?.run {
                    val bundle = Bundle()
                    bundle.putString("extra_phone", this.telephone)
                    (this@SendRedPacketPlusFragment.mActivity).startFragmentActivity(this@SendRedPacketPlusFragment.mActivity.getString(R.string.setting_pay_psd_hint), bundle, SettingPayPsdFragment::class.java)
                }
            }
            102 -> {
                // Uses the same money_tv amount as the first attempt, so the dialog repeats it.
                val money = requireView().findViewById<TextView>(R.id.money_tv).text.toString().replace("￥", "")

                this.showPayPasswordDialog(money)
            }
            300 -> {
                showToast(errorMsg)
            }
        }
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        // Transport-level failures only surface as a toast; the user stays on this screen.
        showToast(errorMsg)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the presenter after the fragment is destroyed, pairing with the attach in init.
        sendRedPacketPresenter.detachView()
    }

    /**
     * Static nested class holding only the field and dialog. Hides the keyboard before dismissing
     * so it is not left open.
     */
    private class PayDialogCloseListener internal constructor(private val passwordEditText: PasswordEditText,
                                                              private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            passwordEditText.hideKeyboard()
            dialog.dismiss()
        }
    }

    /**
     * 输入支付密码
     */
    private fun showPayPasswordDialog(money: String) {
        // Dialog anchored to the bottom, full screen width and as tall as its content, with the
        // menu animation.
        val dialog = Dialog(mActivity, R.style.DialogTheme)
        val dialogView = View.inflate(mActivity, R.layout.layout_pay_psd, null)
        dialog.setContentView(dialogView)
        val window = dialog.window
        window!!.setGravity(Gravity.BOTTOM)  //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.main_menu_animStyle)  //添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()

        val closeView = dialogView.findViewById<ImageView>(R.id.close_iv)
        val payMoneyTv = dialogView.findViewById<TextView>(R.id.pay_money_tv)
        val passwordEditText = dialogView.findViewById<PasswordEditText>(R.id.password_edit_text)


        // Appends the amount in red after the pay hint text, e.g. "￥ 50.00"; Html.fromHtml renders
        // the font tag.
        val payMoney = String.format(this.mActivity.getString(R.string.pay_hint_two) + "<font color=\"#fa2828\">%s",
                "￥ $money")
        payMoneyTv.text = Html.fromHtml(payMoney)
        closeView.setOnClickListener(PayDialogCloseListener(passwordEditText, dialog))
        passwordEditText.setOnCompleteListener(object : PasswordEditText.OnCompleteListener {
            // Fires once the full password is entered. Dismisses first, then sends the same
            // request with the password added.
            override fun onComplete(psd: String) {
                passwordEditText.hideKeyboard()
                dialog.dismiss()

                val params = HashMap<String, Serializable>()
                if (roomInfo != null) {
                    params.put("gameRoomId", roomInfo?.id!!)
                }
                if (gamePlayInfo != null) {
                    params.put("gameCode", gamePlayInfo?.gameCode!!)
                    params.put("gamePlayId", gamePlayInfo?.id!!)
                }

                // Unlike onClick, mines are read for every gameCode. In "qznn" the list is empty,
                // so the result matches.
                val minesStrBuilder = StringBuffer()
                mines.forEach {
                    if (it.hasSelect) {
                        minesStrBuilder.append("|").append("${it.minesNum}")
                    }
                }

                if (minesStrBuilder.isNotEmpty()) {
                    val minesStr = minesStrBuilder.replace(0, 1, "").toString()
                    params.put("mines", minesStr)
                }

                params.put("money", money) //用户拼的钱
                // Only difference from the first request besides timing: the entered pay password.
                params.put("paypassword", psd)

                params.put("token", RedPacketApplication.context.getUserToken())
                val address = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
                // Same endpoint and callbacks as onClick, so success finishes the activity and
                // errors route through onError again.
                sendRedPacketPresenter.requestSendRedPacket("${address}api/SendOutRedPacket", params)
            }
        })
    }
}
