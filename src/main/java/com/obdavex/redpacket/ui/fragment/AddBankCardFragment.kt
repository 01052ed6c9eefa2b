/*
 * Builds a form for adding a bank card. loadData asks one presenter for the platform's banks, and
 * an anonymous view stores that list. Tapping the bank row opens a popup of those banks and
 * records the chosen name. Submitting checks the four inputs, keeps a BankCardBean and sends the
 * same values to the bankStore endpoint through the second presenter, for which this fragment is
 * the view. On success the hosting activity is finished and the card is posted on RxBus. Both
 * presenters are attached in init and detached in onDestroy.
 */
package com.obdavex.redpacket.ui.fragment

import android.text.TextUtils
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.event.BankCardParams
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.BankCardBean
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.contract.BankCardContract
import com.obdavex.redpacket.mvp.contract.PlatformBankContract
import com.obdavex.redpacket.mvp.model.bean.response.AddBankCardResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.PlatformBankResponse
import com.obdavex.redpacket.mvp.presenter.AddBankCardPresenter
import com.obdavex.redpacket.mvp.presenter.PlatformBankPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.BankPopupWindow
import kotlinx.android.synthetic.main.fragment_add_bank.*

class AddBankCardFragment : BaseFragment(), View.OnClickListener, BankCardContract.View {
    // Set just before the add request, so the success callback can post the card that was entered.
    private var bankCard: BankCardBean? = null
    // Stays null until the bank list arrives, and while it is null a tap on the bank row does
    // nothing.
    private var platformBanks: ArrayList<PlatformBankResponse>? = null
    private val addBankCardPresenter: AddBankCardPresenter by lazy {
        AddBankCardPresenter()
    }
    private val platformBankPresenter: PlatformBankPresenter by lazy {
        PlatformBankPresenter()
    }

    // Empty until a bank is picked from the popup, and submitting is refused while it stays empty.
    private var selectedBankName: String = ""

    init {
        addBankCardPresenter.attachView(this)
        // This view keeps the list; a failure or error is shown, and the bank picker stays closed.
        platformBankPresenter.attachView(object : PlatformBankContract.View {
            override fun onPlatformBankSuccess(baseResponse: BaseResponse<ArrayList<PlatformBankResponse>>) {
                platformBanks = baseResponse.data
            }

            override fun showLoading() {
            }

            override fun detachView() {
            }

            override fun onFailure(errorMsg: String, code: Int) {
                showToast(errorMsg)
            }

            override fun onError(code: Int, errorMsg: String) {
                showToast(errorMsg)
            }

        })
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.add_bank_tv -> {
                val cardOwner = card_owner_et.text.toString()
                val cardNumber = card_number_et.text.toString()
                val bankAddress = opened_bank_address_et.text.toString()
                // Checks run in order: owner, number, bank, address. The first empty one shows its
                // hint and stops. For example, a filled owner with an empty number shows
                // card_number_hint, and the bank is not checked. TextUtils.isEmpty rejects only
                // null or zero-length text.
                if (TextUtils.isEmpty(cardOwner)) {
                    showToast(mActivity.getString(R.string.card_owner_hint))
                    return
                }
                if (TextUtils.isEmpty(cardNumber)) {
                    showToast(mActivity.getString(R.string.card_number_hint))
                    return
                }
                if (TextUtils.isEmpty(selectedBankName)) {
                    showToast(mActivity.getString(R.string.opened_bank_hint))
                    return
                }
                if (TextUtils.isEmpty(bankAddress)) {
                    showToast(mActivity.getString(R.string.opened_bank_address_hint))
                    return
                }
                // bankCard is stored before the request goes out, because onAddBankCardSuccess
                // reads it.
                bankCard = BankCardBean(cardOwner, cardNumber, selectedBankName, bankAddress)
                val map = HashMap<String, String>()
                // These request keys carry the same four values as the bean, plus the user's
                // token.
                map["truename"] = cardOwner
                map["bankAccount"] = cardNumber
                map["bankName"] = selectedBankName
                map["bankNetwork"] = bankAddress
                map["token"] = RedPacketApplication.context.getUserToken()
                // The base address is the line stored by the splash screen, or
                // ServerConfig.getBaseUrl() if none was stored.
                val baseUrl = PreferenceUtils.get(RedPacketApplication.Companion.context, "key_preference_line_on_address", ServerConfig.getBaseUrl())
                addBankCardPresenter.requestAddBankCard(baseUrl.toString() + "api/bankStore", map)
            }
            R.id.opened_bank_ll -> {
                //显示popup
                if (platformBanks == null) {
                    return
                }
                // The callback updates both the value that is validated and the visible label.
                BankPopupWindow(mActivity, platformBanks!!, object : OnItemPopClickListener<String> {
                    override fun onItemPopClick(title: String) {
                        selectedBankName = title
                        opened_bank_tv.text = selectedBankName
                    }
                }).showAsDropDown(opened_bank_ll)
            }
        }
    }

    override fun loadData() {
        //查询平台银行
        val baseUrl = PreferenceUtils.get(RedPacketApplication.Companion.context, "key_preference_line_on_address", ServerConfig.getBaseUrl())
        val map = HashMap<String, String>()
        map["token"] = RedPacketApplication.context.getUserToken()
        platformBankPresenter.requestPlatformBanks(baseUrl.toString() + "api/getPlatformBanks", map)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_bank
    }

    override fun initView(view: View) {
        opened_bank_ll.setOnClickListener(this)
        add_bank_tv.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        addBankCardPresenter.detachView()
        platformBankPresenter.detachView()
    }

    override fun onAddBankCardSuccess(baseResponse: BaseResponse<AddBankCardResponse>) {
        // If bankCard is null nothing happens, not even the toast. Otherwise the activity finishes
        // first, and subscribers to BankCardParams then receive the entered card.
        bankCard?.let {
            showToast(baseResponse.message)
            mActivity.finish()
            RxBus.INSTANCE.post(BankCardParams(it))
        }

    }

    override fun onFailure(errorMsg: String, code: Int) {
        showToast(errorMsg)
    }

    override fun onError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun showLoading() {
        // The presenter calls this when a request starts.
        dialogHelper.show()
    }

    override fun detachView() {
        // Closes the dialog that showLoading opened.
        dialogHelper.dismissDialog()
    }
}
