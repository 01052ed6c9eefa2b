/*
 * Shows the platform bank account a user must pay into for an offline deposit, lets each account
 * field be copied to the clipboard, and submits the deposit order. initView reads the amount and
 * remitter details from the fragment arguments and fills the account views from a
 * BankCardResponse. onClick either copies a field's displayed text or builds a form map and hands
 * it to the presenter. The presenter reports back through onUnderLineDepositSuccess, which opens
 * UnderLineProgressFragment, or through the error callbacks, which show toasts. The presenter is
 * attached at construction and detached in onDestroy, so callbacks can arrive at any point between
 * the two.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.contract.UnderLineDepositContract
import com.obdavex.redpacket.mvp.model.bean.response.BankCardResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineDepositResponse
import com.obdavex.redpacket.mvp.presenter.UnderLineDepositPresenter
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.utils.getUserToken
import com.obdavex.redpacket.utils.startFragmentActivity
import com.obdavex.redpacket.utils.formatMoney

class UnderLinePayTwoFragment : BaseFragment(), View.OnClickListener, UnderLineDepositContract.View {

    private var money: Float?= null         //充值手动输入的金额
    private var remitterWay : String?= null //汇款方式
    private var remitter : String?= null    //汇款人
    private var remitterBank : String?= null  //汇款银行
    private var remitterCardNum : String?= null  //汇款卡号
    private var bankCard : BankCardResponse ?= null  //银行卡账户信息

    /**
     * Although declared lazy, the init block touches it at construction, so the presenter is
     * created together with the fragment.
     */
    private val underLineDepositPresenter by lazy { UnderLineDepositPresenter() }

    init {
        underLineDepositPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_under_line_pay_two
    }

    override fun loadData() {
    }

    override fun initView(view: View) {
        arguments?.let {
            // When the arguments bundle exists but lacks a key, these fall back to 0f or an empty
            // string; with no bundle at all, every field stays null.
            money = it.getFloat("extra_deposit", 0f)
            remitterWay = it.getString("extra_remitter_way", "")
            remitter = it.getString("extra_remitter", "")
            remitterBank = it.getString("extra_remitter_bank", "")
            remitterCardNum = it.getString("extra_remitter_card_num", "")
            // The cast yields null when the key is absent, which skips the block below.
            bankCard = it.getSerializable("extra_bank_card") as BankCardResponse?
        }
        // Without a bank card the account views keep whatever the layout gives them, and the copy
        // handlers copy that text.
        if (bankCard != null) {
            // The whole string goes through String.format, so the hint resource must hold no
            // format specifiers of its own; the formatted amount replaces the single %s before the
            // red unit.
            val txt = mActivity.getString(R.string.order_money_hint) + "<font color=\"#fa2828\">%s元"
            val text:String = String.format(txt, money?.let { formatMoney(it) }.toString())
            requireView().findViewById<TextView>(R.id.order_money_tv).text = Html.fromHtml(text)
            requireView().findViewById<TextView>(R.id.in_money_bank_tv).text = bankCard?.bankName
            requireView().findViewById<TextView>(R.id.remitter_tv).text = bankCard?.payee
            requireView().findViewById<TextView>(R.id.in_bank_opening_tv).text = bankCard?.bankNetwork
            requireView().findViewById<TextView>(R.id.in_bank_num_tv).text = bankCard?.bankAccount
        }

        // The four account rows and the submit button all share onClick below.
        requireView().findViewById<LinearLayout>(R.id.in_money_bank_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.remitter_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.in_bank_opening_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.in_bank_num_ll).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.commit_order_tv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only the five views registered in initView reach this handler.
        when (v!!.id) {
            R.id.in_money_bank_ll -> {
                // Copies the text currently shown in the view rather than the bankCard field, and
                // skips empty text so nothing blank lands on the clipboard.
                val txt: String = requireView().findViewById<TextView>(R.id.in_money_bank_tv).text.toString()
                if (!TextUtils.isEmpty(txt)) {
                    copyToClipboard(txt)
                }
            }
            R.id.remitter_ll -> {
                val txt: String = requireView().findViewById<TextView>(R.id.remitter_tv).text.toString()
                if (!TextUtils.isEmpty(txt)) {
                    copyToClipboard(txt)
                }
            }
            R.id.in_bank_opening_ll -> {
                val txt: String = requireView().findViewById<TextView>(R.id.in_bank_opening_tv).text.toString()
                if (!TextUtils.isEmpty(txt)) {
                    copyToClipboard(txt)
                }
            }
            R.id.in_bank_num_ll -> {
                val txt: String = requireView().findViewById<TextView>(R.id.in_bank_num_tv).text.toString()
                if (!TextUtils.isEmpty(txt)) {
                    copyToClipboard(txt)
                }
            }
            R.id.commit_order_tv -> {
                //提交订单
                val baseUrl: String = PreferenceUtils.get(
                    RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()
                ).toString()
                // The path is appended with no separator, so the stored base address, or
                // ServerConfig.getBaseUrl() when none is saved, must end in a slash.
                val url = "${baseUrl}api/addUnderLineRecharge"
                // Keys are the form field names sent to the server; each !! requires the value
                // from the arguments or bank card, and a null throws before any request is made.
                val params: MutableMap<String, String> = HashMap()
                params["platformBankAccount"] = bankCard?.bankAccount!!
                params["memberBankName"] = remitterBank!!
                params["memberBankAccount"] = remitterCardNum!!
                // Float.toString renders a whole amount with a decimal, for example 100f becomes
                // "100.0".
                params["money"] = money!!.toString()
                params["truename"] = remitter!!
                params["token"] = RedPacketApplication.context.getUserToken()

                // The result comes back asynchronously through onUnderLineDepositSuccess, onError
                // or onFailure.
                underLineDepositPresenter.loadUnderLineDeposit(url, params)
            }
        }
    }

    private fun copyToClipboard(content:String){
        val cmb: ClipboardManager = mActivity
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is only descriptive; the pasted content is the field text.
        cmb.setPrimaryClip(ClipData.newPlainText("simple text", content))
        showToast(mActivity.getString(R.string.copy_success))
    }

    override fun onUnderLineDepositSuccess(baseResponse: BaseResponse<UnderLineDepositResponse>) {
        //确认提交线下充值订单 成功后 跳转进度页
        showToast(baseResponse.message)

        // The server message is toasted either way, but navigation happens only when the response
        // carries data.
        baseResponse.data?.let {
            val bundle = Bundle()
            // These keys match the ones UnderLineProgressFragment reads in its initView.
            bundle.putString("extra_order_num", it.sn)
            bundle.putString("extra_create_time", it.createdAt)
            mActivity.startFragmentActivity(mActivity.getString(R.string.under_line_progress), bundle, UnderLineProgressFragment::class.java)
        }
    }

    /**
     * onError and onFailure take their arguments in opposite order, but both only show the
     * message.
     */
    override fun onError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    /**
     * Dismisses the loading dialog opened by showLoading.
     */
    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here rather than in onDestroyView keeps the presenter attached while the
        // fragment's view is torn down.
        underLineDepositPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
