/*
 * Drives the first step of an offline deposit form. The user picks a remittance method from a
 * grid, a receiving card and a remitting bank from popups, then types a remitter name and the last
 * four card digits. loadData requests both bank lists, and the views attached in init store the
 * responses in bankCards and platformBanks, which the popups read later. Next checks each field in
 * turn and sends them all, with the deposit amount, in a Bundle to UnderLinePayTwoFragment.
 * onDestroy detaches both presenters.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.RemitterWayAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.RemitterWayBean
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.contract.BankCardListContract
import com.obdavex.redpacket.mvp.contract.PlatformBankContract
import com.obdavex.redpacket.mvp.model.bean.response.BankCardResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformBankResponse
import com.obdavex.redpacket.mvp.presenter.BankCardPresenter
import com.obdavex.redpacket.mvp.presenter.PlatformBankPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.BankCardPopup
import com.obdavex.redpacket.view.BankPopupWindow
import kotlinx.android.synthetic.main.fragment_under_line_pay_one.*

class UnderLinePayOneFragment : BaseFragment(), View.OnClickListener {
    //grid
    private val gridLayoutManager by lazy {
        // Three columns with vertical scrolling, so the four remittance methods fill one row of
        // three plus one item on a second row.
        GridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false)
    }
    //adapter
    private lateinit var remitterWayAdapter: RemitterWayAdapter
    //presenter
    private val bankCardPresenter by lazy { BankCardPresenter() }
    //presenter
    private val platformBankPresenter by lazy { PlatformBankPresenter() }
    // Set only from the BankCardPopup callback; while it is null, Next stops at the opened-bank
    // hint.
    private var selectedBankCard: BankCardResponse? = null
    //ALL PLATFORM BANKS
    private var platformBanks: ArrayList<PlatformBankResponse>? = null
    //充值金额
    private var deposit: Float? = 0.00f
    // Starts as an empty list, so the card popup can be built even before the response arrives;
    // onSuccess replaces the whole list.
    private var bankCards: ArrayList<BankCardResponse> = arrayListOf()
    //汇款方式
    private val remitterWays = ArrayList<RemitterWayBean>()
    //选择了哪种汇款方式
    private var remitterWay: String = ""
    //选择了哪个银行
    private var remitterBank: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_under_line_pay_one

    // Both requests share one params map holding the user token. The base URL comes from the
    // stored preference, with ServerConfig's base URL as the fallback, and the results come back
    // through the views attached in init.
    override fun loadData() {
        val url = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        val params = HashMap<String, String>()
        params["token"] = RedPacketApplication.context.getUserToken()
        // These recharge-bank results fill bankCards, which feeds the opened-bank popup rather
        // than the remitter-bank one.
        bankCardPresenter.requestData(url + "api/getPlatformRechargeBanks", params)
        platformBankPresenter.requestPlatformBanks(url + "api/getPlatformBanks", params)
    }

    // initRemitterWays must run before initRecyclerView because the adapter is built on the
    // remitterWays list.
    override fun initView(view: View) {
        deposit = arguments?.getFloat("extra_deposit", 0.00f)
        opened_bank_ll.setOnClickListener(this)
        remitter_bank_ll.setOnClickListener(this)
        next_tv.setOnClickListener(this)
        initRemitterWays()
        initRecyclerView()
    }

    // The four entries are appended to the field list, so calling this twice would duplicate them
    // in the grid.
    private fun initRemitterWays() {
        val onlineBankingWay = RemitterWayBean(true, "网银转账")
        val atmWay = RemitterWayBean(false, "ATM转账")
        val mobileBankingWay = RemitterWayBean(false, "手机银行转账")
        val alipayWay = RemitterWayBean(false, "支付宝存款")
        remitterWays.add(onlineBankingWay)
        remitterWays.add(atmWay)
        remitterWays.add(mobileBankingWay)
        remitterWays.add(alipayWay)
        // Keeps remitterWay in step with onlineBankingWay, the one entry created as selected, so
        // the empty check in onClick passes without a tap.
        remitterWay = remitterWays[0].remitterWay
    }

    private fun initRecyclerView() {
        remitterWayAdapter = RemitterWayAdapter(mActivity, remitterWays, R.layout.item_fixed_money)
        in_way_recycler_view.apply {
            adapter = remitterWayAdapter
            layoutManager = gridLayoutManager
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(RecyclerViewDividerDecoration(mActivity,
                2, dpToPx(mActivity, 15f),
                ContextCompat.getColor(mActivity, R.color.white)))
        }
        // Keeps the selection single: it clears every entry, marks the tapped one, and redraws the
        // whole grid. For example, tapping position 2 leaves only the mobile banking entry
        // selected and copies its label into remitterWay.
        remitterWayAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                for (otherBean in remitterWays) {
                    otherBean.apply {
                        this.hasSelect = false
                    }
                }
                val bean = remitterWays[position]
                bean.apply {
                    this.hasSelect = true
                }
                remitterWayAdapter.notifyDataSetChanged()
                remitterWay = remitterWays[position].remitterWay
            }
        })
    }

    // Releases the views that were attached to both presenters in init.
    override fun onDestroy() {
        super.onDestroy()
        bankCardPresenter.detachView()
        platformBankPresenter.detachView()
    }

    // Runs when the fragment is constructed, so both views are attached before loadData sends any
    // request. onError and onFailure have empty bodies, so a failed load keeps the previous
    // values: an empty card list or null platform banks.
    init {
        bankCardPresenter.attachView(object : BankCardListContract.View {
            override fun showLoading() {
            }

            override fun detachView() {
            }

            override fun onSuccess(baseResponse: BaseResponse<ArrayList<BankCardResponse>>) {
                bankCards = baseResponse.data
            }

            override fun onError(errorCode: Int, errorMsg: String) {
            }

            override fun onFailure(errorMsg: String, code: Int) {
            }

        })
        platformBankPresenter.attachView(object : PlatformBankContract.View {
            override fun showLoading() {

            }

            override fun detachView() {
            }

            override fun onPlatformBankSuccess(baseResponse: BaseResponse<ArrayList<PlatformBankResponse>>) {
                platformBanks = baseResponse.data
            }

            override fun onError(errorCode: Int, errorMsg: String) {
            }

            override fun onFailure(errorMsg: String, code: Int) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.opened_bank_ll -> {
                // Opens with whatever bankCards holds at the time of the tap, which is an empty
                // list if the response has not arrived yet.
                BankCardPopup(mActivity, bankCards, object : OnItemPopClickListener<BankCardResponse> {
                    override fun onItemPopClick(bankCard: BankCardResponse) {
                        selectedBankCard = bankCard
                        if (selectedBankCard != null) {
                            opened_bank_tv.text = selectedBankCard?.bankName
                        }
                    }

                }).showAsDropDown(opened_bank_ll)
            }
            R.id.remitter_bank_ll -> {
                // let keeps the popup closed until platformBanks has been loaded.
                platformBanks?.let {
                    BankPopupWindow(mActivity, it, object : OnItemPopClickListener<String> {
                        override fun onItemPopClick(title: String) {
                            remitterBank = title
                            remitter_bank_tv.text = remitterBank
                        }

                    }).showAtLocation(all_ll, Gravity.BOTTOM, 0, 0)
                }
            }
            // Each check shows its own hint and returns at the first failure. For example, with a
            // method, a card, the name "Li" and a bank chosen, the digits "123" pass the first
            // four checks but fail the length check, because 3 is not 4.
            R.id.next_tv -> {
                if (TextUtils.isEmpty(remitterWay)) {
                    showToast(mActivity.getString(R.string.in_way_hint))
                    return
                }
                if (selectedBankCard == null) {
                    showToast(mActivity.getString(R.string.opened_bank_hint))
                    return
                }
                val remitter = remitter_et.text.toString()
                if (TextUtils.isEmpty(remitter)) {
                    showToast(mActivity.getString(R.string.remitter_hint))
                    return
                }
                if (TextUtils.isEmpty(remitterBank)) {
                    showToast(mActivity.getString(R.string.remitter_bank_hint))
                    return
                }
                val lastCardNo = remitter_card_num_et.text.toString()
                // Only the length is checked: exactly four characters of any kind pass.
                if (TextUtils.isEmpty(lastCardNo) || lastCardNo.length != 4) {
                    showToast(mActivity.getString(R.string.remitter_card_num_hint))
                    return
                }
                // Each Bundle key is paired with a value checked above. The deposit is taken from
                // the field set in initView.
                val args = Bundle()
                args.putString("extra_remitter_way", remitterWay)
                args.putString("extra_remitter", remitter)
                args.putFloat("extra_deposit", deposit!!)
                args.putString("extra_remitter_card_num", lastCardNo)
                args.putString("extra_remitter_bank", remitterBank)
                // putSerializable accepts selectedBankCard, so BankCardResponse is Serializable
                // and the whole card travels in the Bundle.
                args.putSerializable("extra_bank_card", selectedBankCard)
                mActivity.startFragmentActivity(mActivity.getString(R.string.under_line_pay_two), args, UnderLinePayTwoFragment::class.java)
            }
        }
    }
}
