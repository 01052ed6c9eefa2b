/*
 * Shows one withdrawal record. initView reads the record id from the arguments, and loadData sends
 * that id with the user token to the withdraw detail endpoint through WithdrawDetailPresenter.
 * onSuccess fills the text views from the response. loadData uses the id that initView stored, so
 * it depends on initView having run first. The presenter is attached when the fragment is
 * constructed and detached only in onDestroy, so it stays attached after onDestroyView.
 */
package com.obdavex.redpacket.ui.fragment

import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.contract.WithdrawDetailContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawDetailResponse
import com.obdavex.redpacket.mvp.presenter.WithdrawDetailPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import kotlinx.android.synthetic.main.fragment_withdraw_detail.*
import java.io.Serializable

class WithdrawDetailFragment : BaseFragment(), WithdrawDetailContract.View {

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private var id: Int? = 0
    private val withdrawDetailPresenter by lazy { WithdrawDetailPresenter() }

    init {
        // Touching the lazy presenter here creates it during construction.
        withdrawDetailPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        withdrawDetailPresenter.detachView()
    }

    override fun loadData() {
        val baseUrl = PreferenceUtils.get(RedPacketApplication.instance, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        val apiUrl = "${baseUrl}api/withdraw/detail"
        val params = HashMap<String, Serializable>().apply {
            // id is not null after initView runs, so "id" is always sent, as 0 when no id was
            // passed.
            id?.let { put("id", it) }
            put("token", RedPacketApplication.instance.getUserToken())
        }
        withdrawDetailPresenter.loadWithdrawDetail(apiUrl, params)
    }

    override fun initView(view: View) {
        if (arguments != null) {
            // getInt falls back to 0 when "extra_id" is absent.
            id = arguments?.getInt("extra_id", 0)
        }
    }

    override fun onSuccess(baseResponse: BaseResponse<WithdrawDetailResponse>) {
        val data = baseResponse.data
        user_true_name_tv.text = data.memberTruename
        user_bank_num_tv.text = data.memberBankAccount
        user_bank_name_tv.text = data.memberBankName
        order_sn_tv.text = data.orderSn
        // The amount is shown with 元 appended, so a money of 50 reads "50元".
        money_tv.text = "${data.money}元"
        remark_tv.text = data.remark
        status_tv.text = data.statusTxt
        create_time_tv.text = data.createdAt
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        // Closes the loading dialog that showLoading opened.
        dialogHelper.dismissDialog()
    }

    override fun onError(errorCode: Int, errorMsg: String) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_withdraw_detail
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
