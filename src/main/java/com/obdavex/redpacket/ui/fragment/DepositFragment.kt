/*
 * Lets the user pick or type a deposit amount, choose a pay way whose single-payment range covers
 * it, and then either start the under_line_pay check or open an online payment page. loadData
 * builds the title bar menu and requests the pay ways and user info. onThirdPayDataSuccess fills
 * the preset amount grid and the full pay-way list, and the user info callback fills the avatar,
 * balance and account views. The amount lives in moneyValue, which preset taps and the text
 * watcher keep in step. Each valid edit refilters the pay ways from thirdPayList and clears
 * selectedThirdPay. The deposit button checks the amount, the pay way and the range before it
 * branches on the payment code.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.FixedMoneyAdapter
import com.obdavex.redpacket.adapter.ThirdPayAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BtnBean
import com.obdavex.redpacket.bean.FixedMoneyBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.listener.OnItemBtnClickListener
import com.obdavex.redpacket.mvp.contract.DepositView
import com.obdavex.redpacket.mvp.contract.ThirdPayDataContract
import com.obdavex.redpacket.mvp.contract.UnderLineVerifyContract
import com.obdavex.redpacket.mvp.contract.UserInfoContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ThirdPayDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.ThirdPayResponse
import com.obdavex.redpacket.mvp.model.bean.response.UnderLineVerifyResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.presenter.DepositPresenter
import com.obdavex.redpacket.mvp.presenter.ThirdPayPresenter
import com.obdavex.redpacket.mvp.presenter.UnderLineVerifyPresenter
import com.obdavex.redpacket.mvp.presenter.UserInfoPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.CommonBtnPopupWindow
import com.obdavex.redpacket.view.GlobalErrorDialog
import kotlinx.android.synthetic.main.fragment_deposit.*
import java.util.ArrayList
import java.util.HashMap

/**
 * Serves as the view for the pay-way, under-line verify and deposit presenters. User info goes to
 * a separate anonymous view whose loading and error callbacks do nothing.
 */
class DepositFragment : BaseFragment(), View.OnClickListener, ThirdPayDataContract.View, UnderLineVerifyContract.View, DepositView {

    private val thirdPayPresenter: ThirdPayPresenter by lazy { ThirdPayPresenter() }

    private val depositPresenter: DepositPresenter by lazy { DepositPresenter() }

    private lateinit var fixedMoneyAdapter: FixedMoneyAdapter

    private lateinit var thirdPayAdapter: ThirdPayAdapter

    /**
     * The pay way the user tapped, taken from thirdPayAdapter.data. It is null until a row is
     * tapped and is reset to null on every valid amount edit, so a choice made for an earlier
     * amount is not reused.
     */
    private var selectedThirdPay: ThirdPayResponse? = null

    /**
     * Preset amounts from the server, shared by reference with fixedMoneyAdapter, so changes to
     * hasSelect show once notifyDataSetChanged runs.
     */
    private val fixedMoneyList: ArrayList<FixedMoneyBean> = ArrayList()

    /**
     * Full pay-way list from the last onThirdPayDataSuccess. The text watcher always filters this
     * list, while thirdPayAdapter.data holds the filtered list the user sees and taps.
     */
    private var thirdPayList: ArrayList<ThirdPayResponse> = ArrayList()

    /**
     * Amount as a decimal string, sent unchanged in requests. "0.00" means no usable amount and is
     * rejected in onClick.
     */
    private var moneyValue = "0.00"

    private var userInfo: UserInfoResponse? = null

    /**
     * Created in loadData. The title bar's right button reads it, so that button must not be used
     * before loadData runs.
     */
    private lateinit var commonBtnPopWindow: CommonBtnPopupWindow

    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false)
    }

    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
    }

    private val userInfoPresenter: UserInfoPresenter by lazy {
        UserInfoPresenter()
    }

    private val underLineVerifyPresenter: UnderLineVerifyPresenter by lazy {
        UnderLineVerifyPresenter()
    }

    /**
     * Runs at construction, so each lazy presenter is created here rather than on first use. The
     * user info request shows no dialog or toast because this anonymous view's showLoading and
     * error callbacks are empty.
     */
    init {
        underLineVerifyPresenter.attachView(this)
        thirdPayPresenter.attachView(this)
        depositPresenter.attachView(this)
        userInfoPresenter.attachView(object : UserInfoContract.View {
            override fun onUserInfoSuccess(baseResponse: BaseResponse<UserInfoResponse>) {
                userInfo = baseResponse.data
                if (userInfo != null) {
                    // Stores the record locally, matching an existing row by telephone, before
                    // filling the header. The callback writes synthetic views, so it must arrive
                    // while the layout exists.
                    userInfo?.saveOrUpdate(UserInfoResponse.defaultTelephone + " = ?", userInfo?.telephone)
                    ImageLoader.with(RedPacketApplication.context).load(userInfo!!.avatar, avatar_iv)
                    balance_tv.text = "￥${userInfo!!.wallet}"
                    account_tv.text = mActivity.getString(R.string.account_hint) + userInfo!!.account
                }
            }

            override fun onFailure(errorMsg: String, errorCode: Int) {
            }

            override fun detachView() {
            }

            override fun showLoading() {
            }

            override fun onUserInfoError(errorCode: Int, errorMsg: String) {
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_deposit

    /**
     * Sets pan mode so the keyboard pans the window instead of resizing it. It then wires the menu
     * button, the deposit and more buttons and the amount watcher, and builds both lists.
     */
    override fun initView(view: View) {
        mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val avatar = arguments?.getString("extra_avatar", "")
        val account = arguments?.getString("extra_account", "")
        val balance = arguments?.getString("extra_balance", "")
        titleBar?.apply {
            setRightBtnVisibility(View.GONE)
            setRightImgBtnVisibility(View.VISIBLE)
            setRightBackground(R.drawable.icon_more_point)
            setRightClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The same button toggles the menu: it closes an open popup and otherwise
                    // drops it 5dp below the title bar.
                    if (commonBtnPopWindow.isShowing) {
                        commonBtnPopWindow.dismiss()
                    } else if (titleBar != null) {
                        commonBtnPopWindow.showAsDropDown(titleBar, 0, dpToPx(mActivity, 5f), Gravity.RIGHT)
                    }
                }
            })
        }

        deposit_tv.setOnClickListener(this)
        more_pay_tv.setOnClickListener(this)
        other_deposit_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field, or one with no number (a lone "."), resets the amount to "0.00",
                // which the deposit button rejects. The pay-way list keeps the previous filter.
                if (s.toString().toFloatOrNull() == null) {
                    moneyValue = "0.00"
                    return
                }
                moneyValue = s.toString()
                // Floats are compared, so a typed number that equals a preset marks that preset
                // and takes the preset's own string. For example, typing "50.0" with a preset "50"
                // marks it and sends "50".
                fixedMoneyList.forEach { fixedMoney ->
                    fixedMoney.hasSelect = fixedMoney.money.toFloat() == s.toString().toFloat()
                    if (fixedMoney.hasSelect) {
                        moneyValue = fixedMoney.money
                    }
                }
                // The filtered list below is rebuilt with every hasSelect set to false, so the old
                // choice is dropped to match.
                selectedThirdPay = null
                fixedMoneyAdapter.notifyDataSetChanged()
                // keep only the pay ways whose single payment range covers the entered amount
                val matchingPayList = thirdPayList.filter { data ->
                    moneyValue.toFloat() in data.minSingleMoney!!..data.maxSingleMoney!!
                }
                // These are the same objects held in thirdPayList, so clearing hasSelect here
                // clears it there too.
                val newThirdPayList = matchingPayList.map { thirdPay ->
                    thirdPay.hasSelect = false
                    thirdPay
                }
                thirdPayAdapter.setShowAll(false)
                thirdPayAdapter.replaceData(newThirdPayList)
                // With five or more matching pay ways the more button appears; with four or fewer
                // it is hidden.
                more_pay_tv.visibility = if (thirdPayAdapter.data.size <= 4) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        initFixedMoneyRecycler()
        initThirdPayRecycler()
    }

    private fun initFixedMoneyRecycler() {
        fixedMoneyAdapter = FixedMoneyAdapter(mActivity, fixedMoneyList, R.layout.item_fixed_money)
        fixed_money_recycler_view.adapter = fixedMoneyAdapter
        fixed_money_recycler_view.layoutManager = gridLayoutManager
        fixed_money_recycler_view.itemAnimator = DefaultItemAnimator()
        val dividerItemDecoration = RecyclerViewDividerDecoration(
            mActivity,
            2,
            dpToPx(mActivity, 15f),
            ContextCompat.getColor(mActivity, R.color.white)
        )
        fixed_money_recycler_view.addItemDecoration(dividerItemDecoration)
        fixedMoneyAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                fixedMoneyList.forEach { item ->
                    item.hasSelect = false
                }
                // Only the tapped preset stays marked.
                fixedMoneyList[position].hasSelect = true
                fixedMoneyAdapter.notifyDataSetChanged()
                moneyValue = fixedMoneyList[position].money
                // setText fires afterTextChanged, which re-marks the preset by value, refilters
                // the pay ways and clears selectedThirdPay. So tapping a preset also drops any
                // chosen pay way.
                other_deposit_et.setText(moneyValue)
            }
        })

    }

    private fun initThirdPayRecycler() {
        thirdPayAdapter = ThirdPayAdapter(mActivity, thirdPayList, R.layout.item_pay_way)
        pay_way_recycler_view.adapter = thirdPayAdapter
        pay_way_recycler_view.layoutManager = linearLayoutManager
        pay_way_recycler_view.itemAnimator = DefaultItemAnimator()
        thirdPayAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                // position indexes thirdPayAdapter.data, the filtered list, so the selection is
                // read from there and not from thirdPayList.
                thirdPayAdapter.data.forEach { item ->
                    item.hasSelect = false
                }
                thirdPayAdapter.data[position].hasSelect = true
                thirdPayAdapter.notifyDataSetChanged()
                selectedThirdPay = thirdPayAdapter.data[position]
            }
        })
    }

    /**
     * Builds the title bar menu and starts the pay-way and user info requests, both carrying the
     * stored user token.
     */
    override fun loadData() {
        //初始化popwindow
        val btnList: ArrayList<BtnBean> = ArrayList()
        btnList.add(BtnBean(0, mActivity.getString(R.string.on_line_deposit)))
        btnList.add(BtnBean(0, mActivity.getString(R.string.under_line_deposit)))
        btnList.add(BtnBean(0, mActivity.getString(R.string.service)))
        commonBtnPopWindow = CommonBtnPopupWindow(mActivity, btnList, object : OnItemBtnClickListener {
            override fun onItemPopClick(popMenuId: Int) {
                // Items 0 and 1 open DepositRecordFragment with extra_type 1 or 2 and the matching
                // title. Item 2 opens the stored service address in WebViewFragment and does
                // nothing when none is stored.
                when (popMenuId) {
                    0 -> {
                        val bundle = Bundle().apply {
                            putInt("extra_type", 1)
                        }
                        mActivity.startFragmentActivity(mActivity.getString(R.string.on_line_deposit), bundle, DepositRecordFragment::class.java)
                    }
                    1 -> {
                        val bundle = Bundle().apply {
                            putInt("extra_type", 2)
                        }
                        mActivity.startFragmentActivity(mActivity.getString(R.string.under_line_deposit), bundle, DepositRecordFragment::class.java)
                    }
                    2 -> {
                        val path = PreferenceUtils.get(mActivity, "key_preference_service_address", "").toString()
                        if (TextUtils.isEmpty(path)) {
                            return
                        }
                        mActivity.startFragmentActivity("", Bundle().apply {
                            putString("extra_path", path)
                        }, WebViewFragment::class.java)
                    }
                }
            }
        })
        // The stored address falls back to ServerConfig.getBaseUrl(). Endpoints are appended directly,
        // so the address is expected to end with "/".
        val requestUrl =
            PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        val params = HashMap<String, String>().apply {
            put("platform", "mobile")
            put("token", RedPacketApplication.context.getUserToken())
        }
        // The result arrives in onThirdPayDataSuccess or in one of the error callbacks.
        thirdPayPresenter.loadThirdPayData(requestUrl + "api/getThirdPay", params)
        userInfoPresenter.loadUserInfo(requestUrl + "api/getMemberInfo", RedPacketApplication.context.getUserToken())
    }


    /**
     * These two callbacks are shared by the three presenters attached with this, and they drive
     * the common loading dialog.
     */
    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    override fun onClick(v: View?) {
        // v is expected to be non-null; a null view throws here.
        when (v!!.id) {
            R.id.more_pay_tv -> {
                // Reveals the rest of the pay-way list and hides the button. The next valid amount
                // edit calls setShowAll(false) again.
                thirdPayAdapter.setShowAll(true)
                thirdPayAdapter.notifyDataSetChanged()
                more_pay_tv.visibility = View.GONE
            }
            R.id.deposit_tv -> {
                //充值按钮被点击
                if (moneyValue.toFloat() == 0f) {
                    showToast(mActivity.getString(R.string.deposit_value_hint))
                    return
                }
                val thirdPayResponse = selectedThirdPay
                if (thirdPayResponse == null) {
                    // The second hint is shown when no pay way covers the amount at all.
                    if (thirdPayAdapter.data.size > 0)
                        showToast(mActivity.getString(R.string.pay_way_hint))
                    else
                        showToast(mActivity.getString(R.string.pay_way_plus_hint))
                    return
                }
                val minMoney = thirdPayResponse.minSingleMoney!!
                val maxMoney = thirdPayResponse.maxSingleMoney!!
                // Both bounds are inclusive. With min 10 and max 5000, both 10 and 5000 pass,
                // while 5000.01 fails and shows a toast naming both bounds.
                val isInRange = moneyValue.toFloat() in minMoney..maxMoney
                if (!isInRange) {
                    showToast("当前支付方式充值金额${thirdPayResponse.minSingleMoney!!}到${thirdPayResponse.maxSingleMoney!!}")
                    return
                }
                // The under_line_pay code goes through a server order check, and the flow
                // continues in onUnderLineVerifySuccess. Any other code opens a payment page in
                // WebViewFragment.
                if (thirdPayResponse.thirdPaymentCode == "under_line_pay") {
                    val requestUrl =
                        PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
                    val params = HashMap<String, String>().apply {
                        put("money", moneyValue)
                        put("token", RedPacketApplication.context.getUserToken())
                    }
                    underLineVerifyPresenter.verifyUnderLine(requestUrl + "api/recharge/checkOrder", params)
                    return
                } else {
                    // Built on ServerConfig.getBaseUrl(), not on the stored line address, with the
                    // payment type, code, amount, token and client as query parameters.
                    var path = ServerConfig.getBaseUrl() + "api/pay?paytype=${thirdPayResponse.thirdPaymentType}&paycode=${thirdPayResponse.thirdPaymentCode}&money=$moneyValue&token=${RedPacketApplication.context.getUserToken()}&client=mobile"
                    if (TextUtils.isEmpty(path)) {
                        return
                    }
                    mActivity.startFragmentActivity("", Bundle().apply {
                        putString("extra_path", path)
                    }, WebViewFragment::class.java)
                }

            }
        }
    }

    /**
     * Passes the verify response as a Serializable extra to UnderLineFragment, titled with the
     * first under-line step.
     */
    override fun onUnderLineVerifySuccess(baseResponse: BaseResponse<UnderLineVerifyResponse>) {
        val bundle = Bundle()
        bundle.putSerializable("extra_bean", baseResponse.data)
        mActivity.startFragmentActivity(mActivity.getString(R.string.under_line_pay_one), bundle, UnderLineFragment::class.java)
    }

    /**
     * An empty manualMoneyRange leaves the grid untouched. Otherwise the amounts are appended to
     * fixedMoneyList without clearing it, so each call adds to what is already there.
     */
    override fun onThirdPayDataSuccess(baseResponse: BaseResponse<ThirdPayDataResponse>) {
        val resp = baseResponse.data
        val hasFixedMoney = resp.manualMoneyRange.isNotEmpty()
        if (hasFixedMoney) {
            resp.manualMoneyRange.forEach { money ->
                fixedMoneyList.add(FixedMoneyBean(false, money))
            }
            fixedMoneyAdapter.notifyDataSetChanged()
        }
        // thirdPayList now points at the server's list, which later amount edits filter.
        thirdPayList = resp.payment
        thirdPayAdapter.replaceData(thirdPayList)
        more_pay_tv.visibility = if (thirdPayList.size <= 4) View.GONE else View.VISIBLE
    }

    /**
     * Errors from the attached presenters are shown as plain toasts.
     */
    override fun onError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun onErrorWithCode(code: Int, errorMsg: String, extraId: Int) {
        // Code 1002 shows a dialog carrying extraId, and only when there is a message. Every other
        // code falls back to a toast.
        if (code == 1002) {
            if (TextUtils.isEmpty(errorMsg))
                return
            val dialog = GlobalErrorDialog(mActivity, errorMsg, extraId)
            dialog.show()
        } else {
            showToast(errorMsg)
        }
    }

    /**
     * Detaches all four presenters attached in the constructor, after the base fragment's own
     * teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        thirdPayPresenter.detachView()
        depositPresenter.detachView()
        userInfoPresenter.detachView()
        underLineVerifyPresenter.detachView()
    }
}
