/*
 * Shows an offline bank deposit order passed in through the fragment arguments, lets the user copy
 * the receiving account details, lets them pick the paying bank from a list fetched from the
 * server, and submits the deposit. Two presenters are created and attached in the init block,
 * before any view exists. One loads the platform bank list in loadData; the other posts the order
 * form when the commit button is tapped. The bank list and the chosen bank name are fields shared
 * by the network callbacks and the click handler. On success the app logs out, restarts
 * MainActivity and opens the deposit detail page for the returned id.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.contract.PlatformBankContract
import com.obdavex.redpacket.mvp.contract.UnderLineDepositContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformBankResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineDepositResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineVerifyResponse
import com.obdavex.redpacket.mvp.presenter.PlatformBankPresenter
import com.obdavex.redpacket.mvp.presenter.UnderLineDepositPresenter
import com.obdavex.redpacket.ui.activity.MainActivity
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.BankPopupWindow
import java.io.Serializable

/**
 * 线下存款
 */
class UnderLineFragment : BaseFragment(), View.OnClickListener, UnderLineDepositContract.View {
    /**
     * Set only by the bank-list callback in init; while it is null, tapping the paying-bank row
     * does nothing.
     */
    private var platformBanks: ArrayList<PlatformBankResponse>? = null
    /**
     * Order details taken from the "extra_bean" argument; while null, the commit button sends
     * nothing.
     */
    private var verifyResponse: UnderLineVerifyResponse? = null
    /**
     * Paying bank name, first taken from the order's member bank and then replaced by any popup
     * choice; submit is refused while it is empty.
     */
    private var outBankName = ""

    override fun loadData() {
        // The server address comes from preferences under "key_preference_line_on_address",
        // falling back to ServerConfig's base URL, and the endpoint path is appended with no
        // separator added.
        val url = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        val params = HashMap<String, Serializable>()
        params["token"] = RedPacketApplication.context.getUserToken()
        platformBankPresenter.requestPlatformBanks("${url}api/getPlatformBanks", params)
    }

    override fun initView(view: View) {
        // When arguments exist, the "extra_bean" entry is cast to the order type; with no
        // arguments, none of the order fields below are filled.
        verifyResponse = if (arguments != null) arguments?.getSerializable("extra_bean") as UnderLineVerifyResponse else null
        if (verifyResponse != null) {
            view.findViewById<TextView>(R.id.money_tv).text = "${verifyResponse?.money}元"
            view.findViewById<TextView>(R.id.in_money_bank_tv).text = verifyResponse?.platformBankName
            view.findViewById<TextView>(R.id.remitter_tv).text = verifyResponse?.platformTruename
            view.findViewById<TextView>(R.id.in_bank_opening_tv).text = verifyResponse?.bankNetwork
            view.findViewById<TextView>(R.id.in_bank_num_tv).text = verifyResponse?.platformBankAccount
            // Editable.Factory wraps the member name so the payer field starts filled in but can
            // still be edited.
            view.findViewById<EditText>(R.id.out_remitter_et).text = Editable.Factory.getInstance().newEditable(verifyResponse?.memberTruename)
            outBankName = verifyResponse?.memberBankName!!
            view.findViewById<TextView>(R.id.out_bank_tv).text = outBankName
        }
        // All six rows route to onClick, which branches on the view id.
        view.findViewById<LinearLayout>(R.id.in_money_bank_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.remitter_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.in_bank_opening_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.in_bank_num_ll).setOnClickListener(this)
        view.findViewById<TextView>(R.id.commit_order_tv).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.out_bank_ll).setOnClickListener(this)
    }

    override fun getLayoutId() = R.layout.fragment_under_line

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.out_bank_ll -> {
                if (platformBanks != null) {
                    // The popup callback updates both the field and the label, so the submitted
                    // bank always matches the one shown.
                    BankPopupWindow(mActivity, platformBanks!!, object : OnItemPopClickListener<String> {
                        override fun onItemPopClick(title: String) {
                            outBankName = title
                            view!!.findViewById<TextView>(R.id.out_bank_tv).text = outBankName
                        }
                    }).showAtLocation(view!!.findViewById<LinearLayout>(R.id.all_ll), Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.commit_order_tv -> {
                if (verifyResponse != null) {
                    val url = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
                    val params = HashMap<String, Serializable>()
                    // The payer name is read at submit time, so the user's edits override the
                    // prefilled value. It is checked before the bank, and the first empty value
                    // shows its hint and returns without a request.
                    val memberTruename = view!!.findViewById<EditText>(R.id.out_remitter_et).text.toString()
                    if (TextUtils.isEmpty(memberTruename)) {
                        showToast(mActivity.getString(R.string.remitter_hint))
                        return
                    }

                    if (TextUtils.isEmpty(outBankName)) {
                        showToast(mActivity.getString(R.string.remitter_bank_hint))
                        return
                    }
                    params["memberTruename"] = memberTruename
                    params["memberBankName"] = outBankName
                    // Apart from the payer name and bank, every parameter is copied unchanged from
                    // the verified order.
                    params["orderSn"] = verifyResponse?.orderSn!!
                    params["platformBankId"] = verifyResponse?.platformBankId!!
                    params["platformBankAccount"] = verifyResponse?.platformBankAccount!!
                    params["platformTruename"] = verifyResponse?.platformTruename!!
                    params["money"] = verifyResponse?.money!!
                    params["token"] = RedPacketApplication.context.getUserToken()
                    underLineDepositPresenter.loadUnderLineDeposit("${url}api/recharge/create", params)
                }
            }
            R.id.remitter_ll -> {
                // The four copy rows share one pattern: read the displayed text and copy it only
                // if it is non-empty, so blank fields give no toast.
                val remitter = view!!.findViewById<TextView>(R.id.remitter_tv).text.toString()
                if (!TextUtils.isEmpty(remitter)) {
                    copyToClipboard(remitter)
                }
            }
            R.id.in_money_bank_ll -> {
                val inMoneyBank = view!!.findViewById<TextView>(R.id.in_money_bank_tv).text.toString()
                if (!TextUtils.isEmpty(inMoneyBank)) {
                    copyToClipboard(inMoneyBank)
                }
            }
            R.id.in_bank_opening_ll -> {
                val inBankOpening = view!!.findViewById<TextView>(R.id.in_bank_opening_tv).text.toString()
                if (!TextUtils.isEmpty(inBankOpening)) {
                    copyToClipboard(inBankOpening)
                }
            }
            R.id.in_bank_num_ll -> {
                val inBankNum = view!!.findViewById<TextView>(R.id.in_bank_num_tv).text.toString()
                if (!TextUtils.isEmpty(inBankNum)) {
                    copyToClipboard(inBankNum)
                }
            }
        }
    }

    //复制
    private fun copyToClipboard(content: String) {
        //获取剪贴板管理器：
        val cm = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val clipData = ClipData.newPlainText("simple text", content)
        // 将ClipData内容放到系统剪贴板里。
        cm.primaryClip = clipData
        // The toast is shown only after the clip has been placed on the system clipboard.
        showToast(mActivity.getString(R.string.copy_success))
    }

    /**
     * Runs in this order: toast the server message, log out, finish this activity, start
     * MainActivity, then open the deposit detail screen. The detail screen gets the new record id
     * as "extra_id" and the fixed type 2 as "extra_type".
     */
    override fun onUnderLineDepositSuccess(baseResponse: BaseResponse<UnderLineDepositResponse>) {
        showToast(baseResponse.message)
        RedPacketApplication.logout()
        mActivity.finish()
        mActivity.startActivity(Intent(mActivity, MainActivity::class.java))
        val bundle = Bundle()
        bundle.putInt("extra_id", baseResponse.data.id)
        bundle.putInt("extra_type", 2)
        mActivity.startFragmentActivity(mActivity.getString(R.string.deposit_detail), bundle, DepositDetailFragment::class.java)
    }

    /**
     * Error and failure both only show the message, so the form stays filled in for another try.
     */
    override fun onError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onFailure(errorMsg: String, code: Int) {
        showToast(errorMsg)
    }

    /**
     * The shared loading dialog is shown here and dismissed in detachView below.
     */
    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    /**
     * Both presenters attached in init are detached here, when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        underLineDepositPresenter.detachView()
        platformBankPresenter.detachView()
    }

    //平台银行卡
    private val platformBankPresenter by lazy { PlatformBankPresenter() }

    //线下存款
    private val underLineDepositPresenter by lazy { UnderLineDepositPresenter() }

    /**
     * Runs when the fragment is constructed, so the lazy presenters are created here. The
     * bank-list presenter gets an anonymous view that only stores data and ignores loading and
     * errors.
     */
    init {
        underLineDepositPresenter.attachView(this)
        platformBankPresenter.attachView(object : PlatformBankContract.View {
            override fun onPlatformBankSuccess(baseResponse: BaseResponse<ArrayList<PlatformBankResponse>>) {
                // If this request fails, platformBanks stays null and the paying-bank popup never
                // opens.
                platformBanks = baseResponse.data
            }

            override fun onError(code: Int, errorMsg: String) {
            }

            override fun onFailure(errorMsg: String, code: Int) {
            }

            override fun showLoading() {
            }

            override fun detachView() {
            }
        })
    }
}
