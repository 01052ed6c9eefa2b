/*
 * Shows the details of one deposit record and lets the user copy the platform's receiving-account
 * fields to the clipboard. initView reads the record type and id from the fragment arguments and
 * switches the user and platform sections on or off. loadData sends id, type and the user token to
 * the presenter. The presenter's success callback, onSuccess, fills the text views. Because
 * loadData reads type and recordId, it only sends the real values once initView has set them, and
 * 0 before that.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.contract.DepositDetailContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.DepositDetailResponse
import com.obdavex.redpacket.mvp.presenter.DepositDetailPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import kotlinx.android.synthetic.main.fragment_deposit_detail.*
import java.io.Serializable

class DepositDetailFragment : BaseFragment(), View.OnClickListener, DepositDetailContract.View {

    override fun getLayoutId(): Int = R.layout.fragment_deposit_detail

    /**
     * Type 1 hides the user and platform sections and type 2 shows them. Any other value leaves
     * the visibility set in the layout.
     */
    private var type: Int? = 0

    //记录id
    private var recordId: Int? = 0

    private val depositDetailPresenter: DepositDetailPresenter by lazy { DepositDetailPresenter() }

    /**
     * Attaching in init binds the presenter as soon as the fragment object exists, before any view
     * is created. It stays attached until onDestroy detaches it.
     */
    init {
        depositDetailPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        depositDetailPresenter.detachView()
    }


    override fun loadData() {
        // The path is appended directly to this address, so a stored address must end with "/".
        // ServerConfig.getBaseUrl() is used when none is saved.
        var lineAddress: String = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        var params = HashMap<String, Serializable>()
        // let adds a key only for a non-null value. initView only assigns these from getInt with a
        // default of 0, so a missing argument is sent as 0 rather than left out.
        recordId?.let {
            params["id"] = it
        }
        type?.let {
            params["type"] = it
        }
        params["token"] = RedPacketApplication.context.getUserToken()
        depositDetailPresenter.requestDepositDetail("$lineAddress" + "api/recharge/detail", params)
    }

    override fun initView(view: View) {
        if (arguments != null) {
            type = arguments?.getInt("extra_type", 0)
            recordId = arguments?.getInt("extra_id", 0)
        }
        platform_true_name_ll.setOnClickListener(this)
        platform_bank_num_ll.setOnClickListener(this)
        platform_bank_name_ll.setOnClickListener(this)
        if (type == 1) {
            user_ll.visibility = View.GONE
            platform_ll.visibility = View.GONE
        } else if (type == 2) {
            user_ll.visibility = View.VISIBLE
            platform_ll.visibility = View.VISIBLE
        }
    }

    /**
     * The member bank account and bank name rows are hidden when the value is null or empty,
     * because TextUtils.isEmpty treats both as empty. The other fields are always written, even
     * when blank.
     */
    override fun onSuccess(baseResponse: BaseResponse<DepositDetailResponse>) {
        var dataBean = baseResponse.data
        user_true_name_tv.setText(dataBean.memberTruename)
        if (TextUtils.isEmpty(dataBean.memberBankAccount)) {
            user_bank_num_ll.visibility = View.GONE
        } else {
            user_bank_num_ll.visibility = View.VISIBLE
            user_bank_num_tv.setText(dataBean.memberBankAccount)
        }
        if (TextUtils.isEmpty(dataBean.memberBankName)) {
            user_bank_name_ll.visibility = View.GONE
        } else {
            user_bank_name_ll.visibility = View.VISIBLE
            user_bank_name_tv.setText(dataBean.memberBankName)
        }

        // Concatenating with "" turns the value into text, so 12 becomes "12". The same applies to
        // money below, where 100 is shown as "100元".
        platform_bank_id_tv.setText("" + dataBean.platformBankId)
        platform_true_name_tv.setText(dataBean.platformTruename)
        platform_bank_num_tv.setText(dataBean.platformBankAccount)
        platform_bank_name_tv.setText(dataBean.platformBankName)

        order_sn_tv.setText(dataBean.orderSn)
        money_tv.setText("" + dataBean.money + "元")
        remark_tv.setText(dataBean.remark)
        status_tv.setText(dataBean.statusTxt)
        create_time_tv.setText(dataBean.createdAt)
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    /**
     * This is the view-side callback that closes the dialog opened by showLoading. It is separate
     * from the presenter's detachView, which is called in onDestroy.
     */
    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    override fun onFailure(errorMsg: String, code: Int) {
    }


    override fun onError(code: Int, errorMsg: String) {
    }

    /**
     * Each branch copies whatever text the row currently shows. Before onSuccess runs, that is the
     * layout's initial text.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.platform_true_name_ll -> {
                copyToClipboard(platform_true_name_tv.text.toString())
            }
            R.id.platform_bank_num_ll -> {
                copyToClipboard(platform_bank_num_tv.text.toString())
            }
            R.id.platform_bank_name_ll -> {
                copyToClipboard(platform_bank_name_tv.text.toString())
            }
        }
    }


    /**
     * Empty text returns early and shows no toast. Otherwise the primary clip is replaced with a
     * plain-text clip labelled "simple text", and a copy_success message is shown.
     */
    private fun copyToClipboard(text: String) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        val clipboard = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("simple text", text)
        clipboard.setPrimaryClip(clip)
        showToast(mActivity.getString(R.string.copy_success))
    }



}
