/*
 * Runs a screen that recharges a given account from the user's wallet, within minimum and maximum
 * amounts sent by the server. When loading starts, a before-info request fetches the limits and
 * wallet balance, and an anonymous contract view writes them into the hints. Two text watchers
 * check the amount and account on every keystroke to enable or disable the submit button.
 * Submitting checks the fields again and posts to transferRecharge; error code 101 opens
 * pay-password setup, and 102 opens a dialog that resends the request with the password. Both
 * presenters are attached at construction and detached in onDestroy.
 */
package com.obdavex.redpacket.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BtnBean
import com.obdavex.redpacket.event.DepositSuccessEvent
import com.obdavex.redpacket.helper.LoadingDialog
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.listener.OnItemBtnClickListener
import com.obdavex.redpacket.mvp.contract.AgentDepositBeforeInfoContract
import com.obdavex.redpacket.mvp.contract.AgentDepositContract
import com.obdavex.redpacket.mvp.model.bean.response.AgentDepositBeforeInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.AgentDepositResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.presenter.AgentDepositBeforeInfoPresenter
import com.obdavex.redpacket.mvp.presenter.AgentDepositPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.CommonBtnPopupWindow
import com.obdavex.redpacket.view.PasswordEditText
import kotlinx.android.synthetic.main.fragment_agent_deposit.*

/**
 * 代充
 */
class AgentDepositFragment : BaseFragment(), View.OnClickListener, AgentDepositContract.View {

    // Lazy, so the presenter is created on first use in init; it handles both the first submission
    // and the resend with a password.
    private val agentDepositPresenter by lazy { AgentDepositPresenter() }//提交数据Presenter

    // Fetches the limits and balance that every check below compares against.
    private val agentDepositBeforeInfoPresenter by lazy { AgentDepositBeforeInfoPresenter() }//获取代充前数据Presenter

    // Null until the before-info request succeeds; while it is null, the text watchers and the
    // fill-all button do nothing.
    private var beforeInfo: AgentDepositBeforeInfoResponse? = null//代充前信息

    // Only used to forward to the pay-password setup screen on error 101; when it is null, that
    // redirect is skipped.
    private var phone: String? = null
    // Built in loadData; the title-bar click reads it, so loadData must have run before the menu
    // is tapped.
    private lateinit var commonBtnPopWindow: CommonBtnPopupWindow

    // Runs at construction, before any view exists, so callbacks can arrive at any time after
    // loading starts.
    init {
        agentDepositPresenter.attachView(this)
        // A separate anonymous view is used because the fragment already implements
        // AgentDepositContract.View, and both contracts declare onSuccess with different response
        // types.
        agentDepositBeforeInfoPresenter.attachView(object : AgentDepositBeforeInfoContract.View {
            override fun onSuccess(baseResponse: BaseResponse<AgentDepositBeforeInfoResponse>) {

                beforeInfo = baseResponse.data

                beforeInfo?.let {
                    // The deposit_money_hint string receives the formatted minimum in its single
                    // placeholder.
                    deposit_money_et.hint = String.format(
                        mActivity.getString(R.string.deposit_money_hint),
                        beforeInfo?.let { info -> formatMoney(info.minMoney) }
                    )
                    // The text is the balance prefix followed by the formatted wallet value.
                    all_deposit_hint_tv.text =
                        mActivity.getString(R.string.balance_money_start) + beforeInfo?.let { info -> formatMoney(info.wallet) }

                    // The first placeholder takes the formatted minimum and the second the
                    // formatted maximum.
                    agent_deposit_hint_tv.text = String.format(
                        getString(R.string.agent_deposit_hint),
                        beforeInfo?.let { info -> formatMoney(info.minMoney) },
                        beforeInfo?.let { info -> formatMoney(info.maxMoney) })
                }

            }

            override fun onError(code: Int, errorMsg: String) {
                showToast(errorMsg)
            }

            override fun onFailure(errorMsg: String, code: Int) {
                showToast(errorMsg)
            }

            // The presenter's loading callbacks drive the shared dialogHelper.
            override fun showLoading() {
                dialogHelper.show()
            }

            // Here detachView only dismisses the loading dialog; the presenter itself is released
            // in onDestroy.
            override fun detachView() {
                dialogHelper.dismissDialog()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_agent_deposit
    }

    // Builds the two-entry overflow menu (position 0 opens records, position 1 opens the service
    // page), then starts the before-info request.
    override fun loadData() {
        val btnList = arrayListOf<BtnBean>()
        btnList.add(BtnBean(0, mActivity.getString(R.string.agent_deposit_record)))
        btnList.add(BtnBean(0, mActivity.getString(R.string.service)))
        commonBtnPopWindow =
            CommonBtnPopupWindow(mActivity, btnList, object : OnItemBtnClickListener {
                override fun onItemPopClick(position: Int) {
                    when (position) {
                        0 -> {
                            //代充记录
                            val dataBundle = Bundle()
                            // This fixed type string is what BillRecordFragment receives to pick
                            // which records to show.
                            dataBundle.putString("extra_type", "TRANSFER_RCE")
                            mActivity.startFragmentActivity(
                                mActivity.getString(R.string.bill_record),
                                dataBundle,
                                BillRecordFragment::class.java
                            )
                        }
                        1 -> {
                            val url = PreferenceUtils.get(
                                mActivity,
                                "key_preference_service_address",
                                ""
                            ).toString()
                            // With no stored service address, the tap is ignored and no message is
                            // shown.
                            if (TextUtils.isEmpty(url)) {
                                return
                            }
                            val dataBundle = Bundle()
                            dataBundle.putString("extra_path", url)
                            mActivity.startFragmentActivity(
                                "",
                                dataBundle,
                                WebViewFragment::class.java
                            )
                        }
                    }
                }
            })
        // Falls back to ServerConfig.getBaseUrl() when no line address is stored. The API path is
        // appended with no separator, so the stored value must end with "/".
        val url = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address",
            ServerConfig.getBaseUrl()
        ).toString()
        // The before-info request sends only the user token.
        val params = HashMap<String, String>()
        params["token"] = RedPacketApplication.context.getUserToken()
        agentDepositBeforeInfoPresenter.loadAgentDepositBeforeInfo(
            "${url}api/getTransferRechargeBeforeInfo",
            params
        )
    }

    override fun initView(view: View) {

        // If arguments exist but hold no extra_phone, phone becomes an empty string, not null, so
        // the 101 redirect still runs.
        phone = if (arguments != null) {
            arguments?.getString("extra_phone", "")
        } else {
            null
        }

        // Swaps the text button on the right for an image button that toggles the menu.
        titleBar?.apply {
            setRightBtnVisibility(View.GONE)
            setRightImgBtnVisibility(View.VISIBLE)
            setRightBackground(R.drawable.icon_more_point)
            setRightClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (commonBtnPopWindow.isShowing) {
                        commonBtnPopWindow.dismiss()
                    } else {
                        titleBar?.let {
                            // The menu drops below the title bar, right-aligned, with a 5dp
                            // vertical offset.
                            commonBtnPopWindow.showAsDropDown(
                                it, 0,
                                dpToPx(mActivity, 5f), Gravity.RIGHT
                            )
                        }
                    }
                }
            })
        }

        all_deposit_tv.setOnClickListener(this)
        commit_agent_deposit_tv.setOnClickListener(this)

        // These must follow setOnClickListener, because setting a click listener makes the view
        // clickable again; isSelected drives the look and isClickable blocks taps.
        commit_agent_deposit_tv.isSelected = false
        commit_agent_deposit_tv.isClickable = false

        // Applies the same rules as the amount watcher, reading the amount from the other field.
        deposit_account_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val account = s.toString()
                val moneyStr = deposit_money_et.text.toString()

                beforeInfo?.let {
                    // A non-numeric amount, such as an empty field, hides the balance hint and
                    // disables submit.
                    if (moneyStr.toFloatOrNull() == null) {
                        balance_hint_tv.visibility = View.GONE
                        commit_agent_deposit_tv.isSelected = false
                        commit_agent_deposit_tv.isClickable = false
                        return
                    }

                    if ((TextUtils.isEmpty(account))) {
                        commit_agent_deposit_tv.isSelected = false
                        commit_agent_deposit_tv.isClickable = false
                        return
                    }

                    // Example with wallet 100, minimum 10, maximum 500 and a valid account: 50
                    // enables submit, 150 shows the balance hint, and 5 only disables submit and
                    // leaves the hint as it was.
                    if (moneyStr.toFloat() <= beforeInfo?.wallet!! &&
                        moneyStr.toFloat() >= beforeInfo?.minMoney!! &&
                        moneyStr.toFloat() <= beforeInfo?.maxMoney!! &&
                        !TextUtils.isEmpty(account) && DateUtils.isValidAccount(account)
                    ) {

                        balance_hint_tv.visibility = View.GONE
                        commit_agent_deposit_tv.isSelected = true
                        commit_agent_deposit_tv.isClickable = true
                    } else if (moneyStr.toFloat() > beforeInfo?.wallet!!) {

                        balance_hint_tv.visibility = View.VISIBLE
                        commit_agent_deposit_tv.isSelected = false
                        commit_agent_deposit_tv.isClickable = false
                    } else {
                        commit_agent_deposit_tv.isSelected = false
                        commit_agent_deposit_tv.isClickable = false
                    }
                }
            }
        })

        // Checks again on each amount change, reading the account from the other field; the
        // outcome matches the account watcher.
        deposit_money_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val moneyStr = s.toString()
                val account = deposit_account_et.text.toString()

                beforeInfo?.let {
                    if (moneyStr.toFloatOrNull() == null) {
                        balance_hint_tv.visibility = View.GONE
                        commit_agent_deposit_tv.isSelected = false
                        commit_agent_deposit_tv.isClickable = false
                        return
                    }

                    if ((TextUtils.isEmpty(account))) {
                        commit_agent_deposit_tv.isSelected = false
                        commit_agent_deposit_tv.isClickable = false
                        return
                    }

                    if (moneyStr.toFloat() <= beforeInfo?.wallet!! &&
                        moneyStr.toFloat() >= beforeInfo?.minMoney!! &&
                        moneyStr.toFloat() <= beforeInfo?.maxMoney!! &&
                        !TextUtils.isEmpty(account) && DateUtils.isValidAccount(account)
                    ) {

                        balance_hint_tv.visibility = View.GONE
                        commit_agent_deposit_tv.isSelected = true
                        commit_agent_deposit_tv.isClickable = true
                    } else if (moneyStr.toFloat() > beforeInfo?.wallet!!) {

                        balance_hint_tv.visibility = View.VISIBLE
                        commit_agent_deposit_tv.isSelected = false
                        commit_agent_deposit_tv.isClickable = false
                    } else {
                        commit_agent_deposit_tv.isSelected = false
                        commit_agent_deposit_tv.isClickable = false
                    }
                }
            }
        })

    }

    override fun onClick(v: View?) {

        // Each view that registers this listener has a case below.
        when (v!!.id) {

            R.id.all_deposit_tv -> {
                //填入全部余额
                if (beforeInfo != null) {
                    // A balance of exactly 0 gives a toast instead of filling the field.
                    if (beforeInfo?.wallet == 0f) {
                        showToast(mActivity.getString(R.string.balance_error))
                    } else {
                        // setText fires the amount watcher, so the submit button is checked again
                        // for the filled value.
                        deposit_money_et.setText(beforeInfo?.wallet?.let { formatMoney(it) })
                    }
                }
            }
            R.id.commit_agent_deposit_tv -> {
                //代充提交
                val account = deposit_account_et.text.toString()
                // The checks run in order (empty account, account format, empty amount, minimum,
                // maximum, wallet), and the first failure shows a toast and stops.
                if (TextUtils.isEmpty(account)) {
                    showToast(mActivity.getString(R.string.deposit_account_empty))
                    return
                }
                if (!DateUtils.isValidAccount(account)) {
                    showToast(mActivity.getString(R.string.deposit_account_format_error))
                    return
                }
                val moneyStr = deposit_money_et.text.toString()

                if (TextUtils.isEmpty(moneyStr)) {
                    showToast(
                        String.format(
                            getString(R.string.deposit_at_least),
                            beforeInfo?.let { it.minMoney.toInt() })
                    )
                    return
                }

                if (moneyStr.toFloat() < beforeInfo?.minMoney!!) {
                    showToast(
                        String.format(
                            getString(R.string.deposit_at_least),
                            beforeInfo?.let { it.minMoney.toInt() })
                    )
                    return
                }

                if (moneyStr.toFloat() > beforeInfo?.maxMoney!!) {
                    showToast(
                        String.format(
                            getString(R.string.deposit_at_most),
                            beforeInfo?.let { it.maxMoney.toInt() })
                    )
                    return
                }

                if (moneyStr.toFloat() > beforeInfo?.wallet!!) {
                    showToast(mActivity.getString(R.string.error_hint))
                    return
                }

                // The first submission carries no paypassword; a 102 reply leads to the dialog,
                // which sends it again with one.
                val params = HashMap<String, String>()
                params["account"] = account
                // The amount is sent exactly as typed, while the dialog path sends the formatMoney
                // string.
                params["money"] = moneyStr
                params["token"] = RedPacketApplication.context.getUserToken()
                val url = PreferenceUtils.get(
                    RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()
                ).toString()
                // Uses the same stored base address as the before-info request, with the path
                // appended after it.
                agentDepositPresenter.requestData("${url}api/transferRecharge", params)
            }
        }
    }

    // Shows the server message, closes the host activity, and posts DepositSuccessEvent for RxBus
    // subscribers.
    override fun onSuccess(baseResponse: BaseResponse<AgentDepositResponse>) {
        showToast(baseResponse.message)
        mActivity.finish()
        RxBus.INSTANCE.post(DepositSuccessEvent())
    }

    override fun onError(code: Int, errorMsg: String) {
        // Any other error code is ignored without a message.
        when (code) {
            101 -> {
                //跳转设置支付密码
                if (phone != null) {
                    val dataBundle = Bundle()
                    dataBundle.putString("extra_phone", phone)
                    mActivity.startFragmentActivity(
                        mActivity.getString(R.string.setting_pay_psd_hint),
                        dataBundle,
                        SettingPayPsdFragment::class.java
                    )
                }
            }
            102 -> {
                //请输入支付密码
                showPayPasswordDialog(formatMoney(deposit_money_et.text.toString().toFloat()))
            }
            300 -> {
                showToast(errorMsg)
            }
        }
    }

    override fun onFailure(errorMsg: String, code: Int) {
        showToast(errorMsg)
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    // Both presenters are detached in onDestroy, not in onDestroyView.
    override fun onDestroy() {
        super.onDestroy()
        agentDepositBeforeInfoPresenter.detachView()
        agentDepositPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 支付密码
     **/
    @SuppressLint("InflateParams")
    private fun showPayPasswordDialog(money: String) {

        // A new dialog is built on every 102 reply, so each retry gets a fresh password field.
        val dialog = Dialog(mActivity, R.style.DialogTheme)
        val root = View.inflate(mActivity, R.layout.layout_pay_psd, null)
        dialog.setContentView(root)

        // Anchors the dialog at the bottom at full width, with the slide animation style.
        val window = dialog.window!!
        //获得dialog的window窗口
        window.setGravity(Gravity.BOTTOM)//设置dialog在屏幕底部
        window.setWindowAnimations(R.style.main_menu_animStyle)//设置dialog弹出时的动画效果
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.show()

        val closeIv = root.findViewById<ImageView>(R.id.close_iv)
        val amountTv = root.findViewById<TextView>(R.id.pay_money_tv)
        val passwordEditText = root.findViewById<PasswordEditText>(R.id.password_edit_text)

        // The %s goes after an open red font tag, so Html.fromHtml colours the "￥ " prefix and the
        // amount.
        val template =
            mActivity.getString(R.string.pay_hint_two) + "<font color=\"#fa2828\">%s"
        amountTv.text =
            Html.fromHtml(String.format(template, "￥ $money"))

        // The keyboard is hidden before dismissing so it does not stay open over the screen.
        closeIv.setOnClickListener {
            passwordEditText.hideKeyboard()
            dialog.dismiss()
        }

        passwordEditText.setOnCompleteListener(object : PasswordEditText.OnCompleteListener {
            // Called when the PasswordEditText reports a completed entry; the dialog closes before
            // the request starts.
            override fun onComplete(password: String) {
                passwordEditText.hideKeyboard()
                dialog.dismiss()
                val params = HashMap<String, String>()
                // The money is the formatted string passed in, while the account is read from the
                // field at completion time.
                params["money"] = money
                params["paypassword"] = password
                params["account"] = deposit_account_et.text.toString()
                params["token"] = RedPacketApplication.context.getUserToken()
                val url = PreferenceUtils.get(
                    RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()
                ).toString()
                // The result returns through the fragment's own onSuccess and onError, so another
                // 102 reply opens a new dialog.
                agentDepositPresenter.requestData("${url}api/transferRecharge", params)
            }
        })
    }
}
