/*
 * Password login step: fills in the account and password, checks them, then sends a login request
 * to "api/login". A phone passed as "extra_phone" takes priority over the saved one. On success it
 * either stores or clears the phone and password, depending on the checkbox, and always stores the
 * token and member id. Then it replaces this screen with MainActivity. The presenter's showLoading
 * and detachView show and dismiss a loading dialog around the request.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.contract.LoginContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.LoginResponse
import com.obdavex.redpacket.mvp.presenter.LoginPresenter
import com.obdavex.redpacket.ui.activity.MainActivity
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import kotlinx.android.synthetic.main.fragment_login_two.*

class LoginTwoFragment : BaseFragment(), LoginContract.View {

    // Called by the presenter when a request starts; detachView below dismisses the same dialog.
    override fun showLoading() {
        dialogHelper.show()
    }

    override fun onFailure(msg: String, code: Int) {
        showToast(msg)
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    private val loginPresenter: LoginPresenter by lazy { LoginPresenter() }

    // The lazy presenter is created and attached at construction; it is detached in onDestroy.
    init {
        loginPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_two
    }

    override fun loadData() {

    }

    override fun initView(view: View) {
        if(titleBar!=null) {
            titleBar?.setLeftBtnBackground(R.drawable.icon_back_black)
            titleBar?.setBgResource(R.drawable.shape_white_bg)
        }

        // Order of sources: the argument from the previous step, then the saved phone, then an
        // empty string, which leaves the field untouched.
        val savedPhone = arguments?.getString("extra_phone") ?: PreferenceUtils.get(mActivity, "key_preference_phone", "") as String
        val savedPsd = PreferenceUtils.get(mActivity, "key_preference_psd", "") as String
        if(!TextUtils.isEmpty(savedPhone)) {
            phone_et.text = Editable.Factory.getInstance().newEditable(savedPhone)
        }

        if(!TextUtils.isEmpty(savedPsd)) {
            psd_et.text = Editable.Factory.getInstance().newEditable(savedPsd)
        }

        login_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order and stop at the first failure: an empty phone, then a phone
                // length outside 6 to 16 inclusive (5 or 17 characters both fail), then a password
                // shorter than 6.
                var psd = psd_et.text.toString()
                var phone = phone_et.text.toString()
                if(TextUtils.isEmpty(phone)) {
                    showToast(mActivity.getString(R.string.phone_account_empty))
                    return
                }
                if(phone.length<6||phone.length>16) {
                    showToast(mActivity.getString(R.string.account_format_error))
                    return
                }


                // Only a minimum length is checked for the password, so an empty password fails
                // here too.
                if(psd.length<6) {
                    showToast(mActivity.getString(R.string.psd_error))
                    return
                }
                val apiAddress = PreferenceUtils.get(RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()).toString()
                val params = HashMap<String, String>()
                params["account"] = phone
                params["password"] = psd
                // The device type is fixed, and deviceInfo carries the OS release string.
                params["device"] = "android"
                params["deviceInfo"] = Build.VERSION.RELEASE
                loginPresenter.login(apiAddress+"api/login", params)


            }

        })

        forget_psd.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Opened without a bundle, so the typed phone is not passed on.
                mActivity.startFragmentActivity("", ResetPsdFragment::class.java)
            }

        })

        register_tv.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                mActivity.startFragmentActivity("", RegisterFragment::class.java)
            }

        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSuccess(response: BaseResponse<LoginResponse>) {
        // Reads the fields as they are when the reply arrives, not as they were when the request
        // was sent.
        val isSave = save_psd_cb.isChecked
        if(isSave) {
            val psd = psd_et.text.toString()
            val phone = phone_et.text.toString()
            PreferenceUtils.put(mActivity, "key_preference_phone", phone)
            PreferenceUtils.put(mActivity, "key_preference_psd", psd)
        } else {
            // Clearing both values means the next visit fills nothing, because empty strings are
            // skipped in initView.
            PreferenceUtils.put(mActivity, "key_preference_phone", "")
            PreferenceUtils.put(mActivity, "key_preference_psd", "")
        }

        // Saved whether or not the checkbox is set.
        PreferenceUtils.put(mActivity, "key_preference_token", response.data.token)
        PreferenceUtils.put(mActivity, "key_preference_member_id", response.data.memberId)

        // Finishing first removes the login screen from the back stack before MainActivity opens.
        mActivity.finish()
        mActivity.startActivity(Intent(mActivity, MainActivity::class.java))
    }

    override fun onError(code: Int, msg: String) {
        showToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches after the base cleanup, ending the pairing made in init.
        loginPresenter.detachView()
    }



}
