/*
 * First login step: watches the phone field and asks the server whether that account is
 * registered. Whenever the text passes DateUtils.isMobileNumber, a VerifyRegisterPresenter request
 * goes to "api/validatRegister" under the stored line address or the default base URL. The answer
 * opens either LoginTwoFragment or RegisterFragment, passes the phone as "extra_phone", and
 * finishes the current activity. The presenter is attached at construction and detached in
 * onDestroy.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.contract.VerifyRegisterContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyRegisterResponse
import com.obdavex.redpacket.mvp.presenter.VerifyRegisterPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import kotlinx.android.synthetic.main.fragment_login_one.*

class LoginOneFragment : BaseFragment(), VerifyRegisterContract.View{
    override fun showLoading() {
    }

    override fun onFailure(msg: String, code: Int) {
    }

    override fun detachView() {
    }

    // Created lazily, but the init block reads it right away, so it exists from construction.
    private val verifyRegisterPresenter: VerifyRegisterPresenter by lazy { VerifyRegisterPresenter() }

    // Holds the phone field's latest text; the result handler reads it when the reply arrives, so
    // it may differ from the number that was sent.
    private var phone: String = ""

    init {
        // Attached before any view exists; detachView in onDestroy ends this pairing.
        verifyRegisterPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_one
    }

    override fun loadData() {
    }

    override fun initView(view: View) {
        // titleBar comes from BaseFragment and can be null here.
        if(titleBar!=null) {
            titleBar?.setLeftBtnBackground(R.drawable.icon_back_black)
            titleBar?.setBgResource(R.drawable.shape_white_bg)
        }
        phone_et.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit, so each change that leaves a valid mobile number sends another
            // check.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phone = s.toString()
                if(!TextUtils.isEmpty(phone)&&DateUtils.isMobileNumber(phone)) {
                    val params = HashMap<String, String>()
                    params["account"] = phone
                    // A stored address takes priority over ServerConfig.getBaseUrl(); the endpoint
                    // path is appended with no separator added.
                    val apiAddress = PreferenceUtils.get(RedPacketApplication.context,
                        "key_preference_line_on_address",
                        ServerConfig.getBaseUrl()).toString()
                    verifyRegisterPresenter.loadVerifyRegister(apiAddress + "api/validatRegister", params)
                }
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Registered accounts go on to the password login and others go to registration, both with the
    // phone; finishing afterwards keeps Back from returning to this screen.
    override fun onVerifyRegisterSuccess(response: BaseResponse<VerifyRegisterResponse>) {

        if (response.data.isRegister) {
            var bundle = Bundle()
            bundle.putString("extra_phone", phone)
            mActivity.startFragmentActivity("", bundle, LoginTwoFragment::class.java)
        } else {
            var bundle = Bundle()
            bundle.putString("extra_phone", phone)
            mActivity.startFragmentActivity("", bundle, RegisterFragment::class.java)
        }
        mActivity.finish()

    }

    // Only errors reach the user; showLoading and onFailure do nothing here.
    override fun onError(code: Int, msg: String) {
        showToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        verifyRegisterPresenter.detachView()
    }


}
