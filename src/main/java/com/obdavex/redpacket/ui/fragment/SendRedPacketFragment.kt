/*
 * Lets the user enter a red packet total for a room, checks it against the room's minimum and
 * maximum as they type, and submits it to the server. initView reads RoomInfo and GamePlayInfo
 * from the arguments, fills in the range hints and packet count, and attaches text watchers that
 * call refreshMoneyStatus, which enables or disables the send button (plug_money_tv). A click on
 * the send button checks the range again and passes the request to the presenter; onResultSuccess,
 * onError and onFailure then handle the outcome. Error 102 opens a pay password dialog that sends
 * the same request again with paypassword added.
 */
package com.obdavex.redpacket.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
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

class SendRedPacketFragment : BaseFragment(), View.OnClickListener, StringResultContract.View {

    /**
     * Set only from the arguments in initView; refreshMoneyStatus unwraps it with !!, so it must
     * be set before any text change reaches that method.
     */
    private var roomInfo: RoomInfo? = null
    private var gamePlayInfo: GamePlayInfo? = null

    private val sendRedPacketPresenter by lazy { SendRedPacketPresenter() }

    /**
     * The view is attached when the fragment is constructed, which creates the lazy presenter, and
     * it is detached in onDestroy.
     */
    init {
        sendRedPacketPresenter.attachView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_send_red_packet

    // Nothing is loaded lazily on this screen
    override fun loadData() {
    }

    override fun initView(view: View) {
        arguments?.let {
            // Both keys must be present, because the casts to non-null types throw when
            // getSerializable returns null.
            this.roomInfo = it.getSerializable("extra_bean") as RoomInfo
            this.gamePlayInfo = it.getSerializable("extra_bean2") as GamePlayInfo
        }

        roomInfo?.let {
            requireView().findViewById<EditText>(R.id.total_money_tv).hint =
                "${formatMoney(it.minMoney)}～${formatMoney(it.maxMoney)}"
            requireView().findViewById<TextView>(R.id.range_hint_tv).text =
                "${mActivity.getString(R.string.red_packet_range_plus_hint)}${formatMoney(it.minMoney)}～${formatMoney(
                    it.maxMoney
                )}"
            requireView().findViewById<TextView>(R.id.range_tv).text =
                "${mActivity.getString(R.string.red_packet_range_plus_hint)}${formatMoney(it.minMoney)}～${formatMoney(
                    it.maxMoney
                )}"
        }
        // This runs before the count watcher is attached below, so it does not trigger
        // refreshMoneyStatus; a null gamePlayInfo leaves the text null.
        requireView().findViewById<TextView>(R.id.count_tv).text = gamePlayInfo?.let { it.redPacketCount.toString() }

        // Each edit to the amount re-evaluates it against the current count text, so the button
        // state always follows the latest input.
        requireView().findViewById<EditText>(R.id.total_money_tv).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val money = s.toString()
                refreshMoneyStatus(requireView().findViewById<TextView>(R.id.count_tv).text.toString(), money)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })


        // Pairs any later change to the count with the current amount, so both inputs run through
        // the same check.
        requireView().findViewById<TextView>(R.id.count_tv).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val countText = s.toString()
                refreshMoneyStatus(
                    countText,
                    requireView().findViewById<EditText>(R.id.total_money_tv).text.toString()
                )
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // The send button starts unselected and unclickable; only an in-range amount in
        // refreshMoneyStatus enables it.
        requireView().findViewById<TextView>(R.id.plug_money_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.plug_money_tv).isSelected = false
        requireView().findViewById<TextView>(R.id.plug_money_tv).isClickable = false

        requireView().findViewById<TextView>(R.id.money_tv).text = "￥0.00"
    }

    /**
     * Precondition: roomInfo must carry both minMoney and maxMoney, since both are unwrapped with
     * !!. Money that does not parse as a Float, such as a lone ".", counts as 0.
     */
    private fun refreshMoneyStatus(count: String, money: String) {
        // Clearing the amount resets the display to zero, shows the range hint again and disables
        // sending.
        if (TextUtils.isEmpty(money)) {
            requireView().findViewById<TextView>(R.id.money_tv).text = "￥0.00"
            requireView().findViewById<TextView>(R.id.range_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.plug_money_tv).isSelected = false
            requireView().findViewById<TextView>(R.id.plug_money_tv).isClickable = false
            return
        }
        var min = roomInfo!!.minMoney!!
        var max = roomInfo!!.maxMoney!!
        // The range is closed, so both limits are accepted: with min 10 and max 100, "10" and
        // "100" enable the button, while "5" or "." (read as 0) disable it.
        if ((money.toFloatOrNull() ?: 0f) in min..max) {
            requireView().findViewById<TextView>(R.id.range_tv).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.plug_money_tv).isClickable = true
            requireView().findViewById<TextView>(R.id.plug_money_tv).isSelected = true
        } else {
            requireView().findViewById<TextView>(R.id.range_tv).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.plug_money_tv).isSelected = false
            requireView().findViewById<TextView>(R.id.plug_money_tv).isClickable = false
        }

        // The displayed total is updated whether or not the amount is in range; onClick and the
        // 102 handler later read this text, not the raw input.
        requireView().findViewById<TextView>(R.id.money_tv).text = "￥${formatMoney(money.toFloatOrNull() ?: 0f)}"
        // An empty count disables sending even when the amount is in range.
        if (TextUtils.isEmpty(count)) {
            requireView().findViewById<TextView>(R.id.plug_money_tv).isSelected = false
            requireView().findViewById<TextView>(R.id.plug_money_tv).isClickable = false
            return
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.plug_money_tv -> {
                // The amount is taken from the formatted money_tv text with the currency sign
                // removed, not from the edit field.
                var money = requireView().findViewById<TextView>(R.id.money_tv).text.toString().replace("￥", "")
                // When roomInfo is null the range check is skipped and the request goes out
                // without the room keys.
                if (roomInfo != null) {
                    val min = roomInfo!!.minMoney!!
                    val max = roomInfo!!.maxMoney!!
                    if (money.toFloat() !in min..max) {
                        var hint = "${mActivity.getString(R.string.red_packet_range_plus_hint)}${formatMoney(roomInfo!!.minMoney)}～${formatMoney(
                            roomInfo!!.maxMoney
                        )}"
                        showToast(hint)
                        return
                    }
                }

                // Keys are only added when their source object is present; gameCode and ids are
                // unwrapped with !!, so a present but incomplete object throws here.
                var params = HashMap<String, Serializable>()
                roomInfo?.let {
                    params["gameCode"] = it.gameCode!!
                    params["gameRoomId"] = it.id!!
                }
                // The stored address falls back to ServerConfig.getBaseUrl(); the path is appended
                // directly, so the address must end with "/".
                var baseUrl = PreferenceUtils.get(
                    RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()
                ).toString()
                gamePlayInfo?.let {
                    params["gamePlayId"] = it.id!!
                }
                params["money"] = money
                params["token"] =
                    RedPacketApplication.context.getUserToken()

                // The presenter's result comes back through onResultSuccess, onError or onFailure
                // below.
                sendRedPacketPresenter.requestSendRedPacket("${baseUrl}api/SendOutRedPacket", params)
            }
        }
    }

    /**
     * On success the optional server message is shown, then the host activity is closed.
     */
    override fun onResultSuccess(baseResponse: BaseResponse<String?>) {
        if (!TextUtils.isEmpty(baseResponse.message)) {
            showToast(baseResponse.message)
        }
        mActivity.finish()
    }

    /**
     * Codes without a case here are ignored silently.
     */
    override fun onError(code: Int, errorMsg: String) {
        when (code) {
            300 -> {
                showToast(errorMsg)
            }
            // Opens SettingPayPsdFragment with the phone of the first locally stored user; if none
            // is stored, nothing happens.
            101 -> {
                var userInfo = LitePal.findFirst(UserInfoResponse::class.java)
                if (userInfo != null) {
                    val bundle = Bundle()
                    bundle.putString("extra_phone", userInfo.telephone)
                    mActivity.startFragmentActivity(
                        mActivity.getString(R.string.setting_pay_psd_hint),
                        bundle,
                        SettingPayPsdFragment::class.java
                    )
                }
            }
            // Uses the same displayed amount as the original request, so the dialog resends
            // exactly what the user confirmed.
            102 -> {
                val money = requireView().findViewById<TextView>(R.id.money_tv).text.toString().replace("￥", "")
                showPayPasswordDialog(money)
            }
        }
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    /**
     * Closes the loading dialog opened by showLoading.
     */
    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    /**
     * Detaching in onDestroy rather than onDestroyView matches the attach in init, which happens
     * once per fragment instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 断开绑定
        sendRedPacketPresenter.detachView()
    }

    /**
     * Shows a full-width dialog anchored at the bottom with its own animation; the dialog owns the
     * password field and is dismissed by either the close icon or password completion.
     */
    private fun showPayPasswordDialog(money: String) {
        var dialog = Dialog(mActivity, R.style.DialogTheme)
        val view = View.inflate(mActivity, R.layout.layout_pay_psd, null)
        dialog.setContentView(view)
        var window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.main_menu_animStyle)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        val closeView = view.findViewById<ImageView>(R.id.close_iv)
        val payMoneyTv = view.findViewById<TextView>(R.id.pay_money_tv)
        val passwordEditText = view.findViewById<PasswordEditText>(R.id.password_edit_text)

        // The format string appends a red font tag after the hint text, and %s becomes "￥ "
        // followed by the amount, for example "￥ 12.50".
        payMoneyTv.text = Html.fromHtml(
            String.format(
                (mActivity.getString(R.string.pay_hint_two)).plus("<font color=\"#fa2828\">%s"),
                "￥ ".plus(money)
            )
        )

        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                passwordEditText.hideKeyboard()
                dialog.dismiss()
            }
        })

        // Once the password is complete, the keyboard is hidden and the dialog is dismissed before
        // the request is sent again with the same fields plus paypassword; if the server answers
        // 102 again, onError opens a new dialog.
        passwordEditText.setOnCompleteListener(object : PasswordEditText.OnCompleteListener {
            override fun onComplete(password: String?) {
                passwordEditText.hideKeyboard()
                dialog.dismiss()

                var params = HashMap<String, Serializable>()
                roomInfo?.let {
                    params["gameCode"] = it.gameCode!!
                    params["gameRoomId"] = it.id!!
                }
                gamePlayInfo?.let {
                    params["gamePlayId"] = it.id!!
                }
                params["money"] = money
                // The completion callback must deliver a non-null password, or the !! throws
                // before the request is sent.
                params["paypassword"] = password!!
                params["token"] = RedPacketApplication.context.getUserToken()
                var baseUrl = PreferenceUtils.get(
                    RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()
                ).toString()

                sendRedPacketPresenter.requestSendRedPacket("${baseUrl}api/SendOutRedPacket", params)
            }
        })
    }
}
