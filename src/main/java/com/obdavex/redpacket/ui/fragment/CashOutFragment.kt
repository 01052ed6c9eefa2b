/*
 * Lets the user withdraw wallet balance to a bank card. loadData builds the overflow popup and
 * asks for the withdrawal info. The info callback stores cashOutInfo, takes the first bank card,
 * fills the balance hint and enables the submit button from isPut. The amount watcher and the
 * submit click check the amount against wallet, goOutMinMoney and goOutMaxMoney before
 * cashOutPresenter posts to goOutStore. On error code 102, a pay-password dialog resends the same
 * request with paypassword added. bankCard is shared by the info callback, the RxBus card
 * subscription and both request builders.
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
import android.widget.LinearLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.event.BankCardParams
import com.obdavex.redpacket.event.CashOutEvent
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BankCardBean
import com.obdavex.redpacket.bean.BtnBean
import com.obdavex.redpacket.helper.LoadingDialog
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.listener.OnItemBtnClickListener
import com.obdavex.redpacket.mvp.contract.CashOutContract
import com.obdavex.redpacket.mvp.contract.CashOutInfoContract
import com.obdavex.redpacket.mvp.contract.UserBankView
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CahOutInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.CashOutResponse
import com.obdavex.redpacket.mvp.presenter.CashOutInfoPresenter
import com.obdavex.redpacket.mvp.presenter.CashOutPresenter
import com.obdavex.redpacket.mvp.presenter.UserBankPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.CommonBtnPopupWindow
import com.obdavex.redpacket.view.PasswordEditText
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Serves as the view for cashOutPresenter, while the info and bank presenters get anonymous views
 * built in init.
 */
class CashOutFragment : BaseFragment(), View.OnClickListener, CashOutContract.View {
    /**
     * Assigned only in loadData, so loadData must run before the title bar's right button can be
     * tapped.
     */
    private lateinit var commonBtnPopWindow: CommonBtnPopupWindow
    /**
     * Passed on to SettingPayPsdFragment when the withdrawal request fails with code 101.
     */
    private var phone: String? = null
    /**
     * Null until the info request succeeds. While it is null, the amount watcher and the fill-all
     * button do nothing.
     */
    private var cashOutInfo: CahOutInfoResponse? = null
    private val userBankPresenter by lazy { UserBankPresenter() }
    private val cashOutInfoPresenter by lazy { CashOutInfoPresenter() }
    private val cashOutPresenter by lazy { CashOutPresenter() }
    /**
     * Comes from the first card in the info response or from a card posted on RxBus. Null means no
     * card: add_rl then opens AddBankCardFragment and submit shows add_cash_out_error.
     */
    private var bankCard: BankCardBean? = null
    private var bankCardDisposable: Disposable? = null

    /**
     * Presenters are attached at construction, before any view exists. The callbacks look up views
     * with requireView, so they expect the view to be present when a response arrives.
     */
    init {
        cashOutPresenter.attachView(this)
        cashOutInfoPresenter.attachView(object : CashOutInfoContract.View {
            override fun onSuccess(baseResponse: BaseResponse<CahOutInfoResponse>) {
                cashOutInfo = baseResponse.data
                if (cashOutInfo != null) {
                    //提现信息
                    if (cashOutInfo?.bankCards != null && cashOutInfo!!.bankCards!!.size > 0) {
                        // Only the first card in the list is used. A card number ending in 1234 is
                        // shown as "owner(**** 1234)", built from the last four characters.
                        val response = cashOutInfo!!.bankCards!![0]
                        if (response != null) {
                            bankCard = BankCardBean(
                                response.truename,
                                response.bankAccount,
                                response.bankName,
                                response.bankNetwork
                            )
                            if (bankCard != null) {
                                requireView().findViewById<TextView>(R.id.cash_out_name_tv).text =
                                    "${bankCard?.cardOwner}(**** ${bankCard?.cardNumber?.substring(bankCard?.cardNumber?.length!! - 4)})"
                            }
                        }
                    }

                    // wallet is truncated by toInt, so a balance of 12.9 is shown as 12.
                    requireView().findViewById<TextView>(R.id.all_cash_out_hint_tv).text =
                        "${(mActivity.getString(R.string.balance_money_start_hint))}${cashOutInfo?.wallet?.toInt()}"

                    // The submit button is selected and clickable only when isPut is 1. Any other
                    // value leaves it disabled until the amount watcher changes it.
                    requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isSelected =
                        cashOutInfo != null && cashOutInfo?.isPut == 1

                    requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isClickable =
                        cashOutInfo != null && cashOutInfo?.isPut == 1

                    requireView().findViewById<TextView>(R.id.apply_cash_out_hint_tv).text = cashOutInfo?.tips

                    // With isPut 2 the server's putErrorMsg is shown at once, and the amount
                    // watcher keeps the button disabled.
                    if (cashOutInfo != null && cashOutInfo?.isPut == 2) {
                        showToast(cashOutInfo?.putErrorMsg!!)
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                showToast(errorMsg)
            }

            override fun onFailure(errorMsg: String, code: Int) {
                showToast(errorMsg)
            }

            override fun showLoading() {
                dialogHelper.show()
            }

            // Only dismisses the loading dialog; the presenters themselves are detached in
            // onDestroy.
            override fun detachView() {
                dialogHelper.dismissDialog()
            }
        })
        userBankPresenter.attachView(object : UserBankView {

            override fun showLoading() {

            }

            override fun detachView() {

            }
        })
    }

    override fun initView(view: View) {
        // Bundle.getString with a default returns "" for a missing key, so phone is null only when
        // there are no arguments at all.
        phone = arguments?.getString("extra_phone", "")


        if (titleBar != null) {
            titleBar?.let {
                it.setRightBtnVisibility(View.GONE)
                it.setRightImgBtnVisibility(View.VISIBLE)
                it.setRightBackground(R.drawable.icon_more_point)
                it.setRightClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The same button toggles the popup: a tap while it is showing closes it.
                        if (commonBtnPopWindow.isShowing) {
                            commonBtnPopWindow.dismiss()
                        } else {
                            if (titleBar != null) {
                                // Drops the popup 5 dp below the title bar, aligned to the right.
                                commonBtnPopWindow.showAsDropDown(
                                    titleBar,
                                    0,
                                    dpToPx(mActivity, 5f),
                                    Gravity.RIGHT
                                )
                            }
                        }
                    }
                })
            }
        }

        // All three clicks are dispatched by the id switch in onClick.
        requireView().findViewById<LinearLayout>(R.id.add_rl).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.all_cash_out_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.apply_cash_out_tv).setOnClickListener(this)

        requireView().findViewById<EditText>(R.id.money_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Re-checks the amount on every change. With wallet 100, min 10 and max 50: "30"
            // enables the button. "60" disables it with the hint hidden, because 60 is not above
            // the wallet. "120" shows balance_hint_tv and disables it. "5" disables it without the
            // hint.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (cashOutInfo != null) {
                    // Clearing the field, or leaving no number in it (a lone "."), hides the
                    // balance hint but leaves the button in whatever state the last amount put it.
                    if ("${s}".toFloatOrNull() == null) {
                        requireView().findViewById<TextView>(R.id.balance_hint_tv).visibility = View.GONE
                        return
                    }
                    // isPut 2 blocks any amount, so this runs before the range check.
                    if (cashOutInfo != null && cashOutInfo?.isPut == 2) {
                        requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isSelected = false
                        requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isClickable = false
                        return
                    }
                    // All three bounds are inclusive, so an amount equal to the wallet, the
                    // minimum or the maximum is accepted.
                    if ("${s}".toFloat() <= cashOutInfo!!.wallet && "${s}".toFloat() >= cashOutInfo!!.goOutMinMoney && "${s}".toFloat() <= cashOutInfo!!.goOutMaxMoney) {
                        requireView().findViewById<TextView>(R.id.balance_hint_tv).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isSelected = true
                        requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isClickable = true
                    } else {
                        // The balance hint is shown only when the wallet is exceeded. An amount
                        // outside min/max just disables the button.
                        if ("${s}".toFloat() > cashOutInfo!!.wallet) {
                            requireView().findViewById<TextView>(R.id.balance_hint_tv).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isSelected = false
                            requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isClickable = false
                        } else {
                            requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isSelected = false
                            requireView().findViewById<TextView>(R.id.apply_cash_out_tv).isClickable = false
                        }
                    }
                }
            }

        })

        // Subscribed under the "CashOutFragment" tag until onDestroyView. A card chosen elsewhere
        // replaces bankCard and its masked label.
        bankCardDisposable = RxBus.INSTANCE.subscribe(
            "CashOutFragment",
            BankCardParams::class.java,
            object : Consumer<BankCardParams> {
                // Events can arrive while the fragment is on screen or between views, so the label
                // is updated only when a view holding cash_out_name_tv exists. bankCard is
                // replaced either way.
                override fun accept(t: BankCardParams) {
                    bankCard = t.bankCard
                    if (bankCard != null) {
                        if (this@CashOutFragment.view?.findViewById<TextView>(R.id.cash_out_name_tv) == null) {
                            return
                        }
                        requireView().findViewById<TextView>(R.id.cash_out_name_tv).text =
                            "${bankCard?.cardOwner}(**** ${bankCard?.cardNumber?.substring(
                                bankCard?.cardNumber?.length!! - 4
                            )})"
                    }
                }
            }
        )
    }

    /**
     * Builds the popup before sending the request, so the title bar toggle has a window to show.
     */
    override fun loadData() {
        val list = ArrayList<BtnBean>()
        // Popup positions follow list order: 0 opens the withdrawal record and 1 opens the service
        // page.
        list.add(BtnBean(0, mActivity.getString(R.string.cash_out_record)))
        list.add(BtnBean(0, mActivity.getString(R.string.service)))
        commonBtnPopWindow = CommonBtnPopupWindow(
            mActivity,
            list,
            object : OnItemBtnClickListener {
                override fun onItemPopClick(position: Int) {
                    when (position) {
                        0 -> {
                            mActivity.startFragmentActivity(
                                mActivity.getString(R.string.cash_out_record),
                                WithdrawRecordFragment::class.java
                            )
                        }
                        1 -> {
                            // The service address is read from preferences each time. If it is
                            // empty the tap does nothing.
                            val path = PreferenceUtils.get(
                                mActivity,
                                "key_preference_service_address",
                                ""
                            ).toString()
                            if (TextUtils.isEmpty(path)) {
                                return
                            }
                            val bundle = Bundle()
                            bundle.putString("extra_path", path)
                            mActivity.startFragmentActivity(
                                "",
                                bundle,
                                WebViewFragment::class.java
                            )
                        }
                        else -> {

                        }
                    }
                }
            }
        )
        // The stored line address falls back to ServerConfig.getBaseUrl(). It is concatenated directly
        // with "api/...", so it must end with a path separator.
        val urlAddress: String = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address",
            ServerConfig.getBaseUrl()
        ).toString()
        // Only the user token is sent to getGoOutBeforeInfo. The response arrives in the init
        // callback.
        val params: MutableMap<String, String> = HashMap()
        params["token"] = RedPacketApplication.context.getUserToken()
        cashOutInfoPresenter.requestCashOutInfo("${urlAddress}api/getGoOutBeforeInfo", params)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cash_out
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.add_rl -> {
                // Once a card is known, this row does nothing; a different card can only arrive
                // through the RxBus subscription.
                if (bankCard == null) {
                    mActivity.startFragmentActivity(
                        mActivity.getString(R.string.add_card),
                        AddBankCardFragment::class.java
                    )
                }
            }
            R.id.all_cash_out_tv -> {
                if (cashOutInfo != null) {
                    // Only an exactly zero wallet is refused. Otherwise setText fills the field
                    // with formatMoney(wallet), which fires the amount watcher and updates the
                    // button from that value.
                    if (cashOutInfo?.wallet == 0.00f) {
                        showToast(mActivity.getString(R.string.balance_error))
                        return
                    } else {
                        requireView().findViewById<EditText>(R.id.money_et).setText(cashOutInfo?.wallet?.let { formatMoney(it) })
                    }
                }
            }
            R.id.apply_cash_out_tv -> {
                if (bankCard == null) {
                    showToast(mActivity.getString(R.string.add_cash_out_error))
                    return
                }
                val moneyEt = requireView().findViewById<EditText>(R.id.money_et)
                val money = moneyEt.text.toString()
                if (money.toFloatOrNull() == null) {
                    // An empty amount, or no number (a lone "."), is reported with the
                    // minimum-amount message.
                    showToast(
                        String.format(
                            getString(R.string.at_least),
                            cashOutInfo?.goOutMinMoney?.toInt()
                        )
                    )
                    return
                }
                // Checks run in the order minimum, maximum, wallet. With wallet 20, max 50 and an
                // amount of 30, both range checks pass and error_hint is shown.
                if (money.toFloat() < cashOutInfo?.goOutMinMoney!!) {
                    showToast(String.format(getString(R.string.at_least), cashOutInfo?.goOutMinMoney?.toInt()))
                    return
                }
                if (money.toFloat() > cashOutInfo?.goOutMaxMoney!!) {
                    showToast(String.format(getString(R.string.at_most), cashOutInfo?.goOutMaxMoney?.toInt()))
                    return
                }
                if (requireView().findViewById<EditText>(R.id.money_et).text.toString().toFloat() > cashOutInfo?.wallet!!) {
                    showToast(mActivity.getString(R.string.error_hint))
                    return
                }
                val params: MutableMap<String, String> = HashMap()
                // The amount goes out as the typed string, not the parsed float, so "30.5" is sent
                // unchanged.
                params["gooutMoney"] = "$money"
                // bankCard was checked for null above, so both bank fields are always added here.
                if (bankCard != null) {
                    params["bankName"] = bankCard?.openedBank!!
                    params["bankAccount"] = bankCard?.cardNumber!!
                }
                params["token"] = RedPacketApplication.context.getUserToken()
                val urlAddress: String? = PreferenceUtils.get(
                    RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()
                ).toString()
                // The result comes back through onSuccess or onError below. onError may route into
                // the pay-password flow.
                cashOutPresenter.requestCashOut("${urlAddress}api/goOutStore", params)
            }
        }
    }

    /**
     * Shows the server message and closes the hosting activity, then notifies CashOutEvent
     * subscribers on RxBus.
     */
    override fun onSuccess(baseResponse: BaseResponse<CashOutResponse>) {
        showToast(baseResponse.message)
        mActivity.finish()
        RxBus.INSTANCE.post(CashOutEvent())
    }

    override fun onError(code: Int, errorMsg: String) {
        // Code 101 opens SettingPayPsdFragment, and only when phone is non-null. Code 102 asks for
        // the pay password. Code 300 shows the message. Any other code is ignored with no
        // feedback.
        when (code) {
            101 -> {
                if (phone != null) {
                    val bundle = Bundle()
                    bundle.putString("extra_phone", phone)
                    mActivity.startFragmentActivity(
                        mActivity.getString(R.string.setting_pay_psd_hint),
                        bundle,
                        SettingPayPsdFragment::class.java
                    )
                }
            }
            102 -> {
                // Reads the field at the time of the error, so the dialog and the resent request
                // use whatever the field holds now.
                val money = requireView().findViewById<EditText>(R.id.money_et).text.toString()
                showPayPasswordDialog(money)
            }
            300 -> {
                showToast(errorMsg)
            }
            else -> {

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

    /**
     * Presenters live as long as the fragment, while the RxBus subscription is disposed earlier,
     * in onDestroyView, because its callback touches the view.
     */
    override fun onDestroy() {
        super.onDestroy()
        userBankPresenter.detachView()
        cashOutInfoPresenter.detachView()
        cashOutPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bankCardDisposable?.dispose()
    }

    /**
     * Shows a bottom-anchored, full-width dialog with the amount. Closing it abandons the
     * withdrawal. A completed password resends goOutStore with the same fields plus paypassword.
     */
    private fun showPayPasswordDialog(money: String) {
        //1.得到Dialog
        val dialog = Dialog(mActivity, R.style.DialogTheme)
        //2.填充布局
        val root = View.inflate(mActivity, R.layout.layout_pay_psd, null)
        dialog.setContentView(root)
        //3.得到Window，设置属性
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.main_menu_animStyle)
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.show()
        val closeIv = root.findViewById<ImageView>(R.id.close_iv)
        val payMoneyTv = root.findViewById<TextView>(R.id.pay_money_tv)
        val passwordEdit = root.findViewById<PasswordEditText>(R.id.password_edit_text)

        // The amount is shown after the pay_hint_two text, prefixed with "￥ ", so 30 reads "￥ 30".
        payMoneyTv.text =
            Html.fromHtml(String.format(mActivity.getString(R.string.pay_hint_two) + "<font color=\"#fa2828\">%s", "￥ " + money))

        closeIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                passwordEdit.hideKeyboard()
                dialog.dismiss()
            }
        })
        // Fires when the password field reports completion. The keyboard is hidden and the dialog
        // dismissed before the request is built.
        passwordEdit.setOnCompleteListener(object : PasswordEditText.OnCompleteListener {
            override fun onComplete(password: String) {
                passwordEdit.hideKeyboard()
                dialog.dismiss()
                // money is the string captured when the dialog opened; it is not validated again
                // here.
                val params: MutableMap<String, String> = HashMap()
                params["gooutMoney"] = "$money"
                params["paypassword"] = "$password"
                if (bankCard != null) {
                    params["bankName"] = bankCard?.openedBank!!
                    params["bankAccount"] = bankCard?.cardNumber!!
                }
                params["token"] = RedPacketApplication.context.getUserToken()
                val urlAddress = PreferenceUtils.get(
                    RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()
                ).toString()
                // The response again lands in onSuccess or onError, so another 102 would open a
                // new password dialog.
                cashOutPresenter.requestCashOut("${urlAddress}api/goOutStore", params)
            }
        })
    }
}
