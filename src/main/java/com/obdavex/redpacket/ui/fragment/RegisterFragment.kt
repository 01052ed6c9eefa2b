/*
 * Runs the registration screen: it checks the phone, invite code, password and verification code
 * fields, then sends them through RegisterPresenter to the api/register path of the configured
 * server. A second button asks VerifyCodePresenter for an SMS code, and it is clickable only while
 * the phone text passes DateUtils.isMobileNumber. Both presenters are attached in the constructor
 * and detached in onDestroy, and they report back through the contract callbacks below. A
 * successful code request starts a 60-second countdown on that button, and a successful
 * registration saves the returned token and member id and switches to MainActivity.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.contract.RegisterContract
import com.obdavex.redpacket.mvp.contract.VerifyCodeContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.RegisterResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyCodeResponse
import com.obdavex.redpacket.mvp.presenter.RegisterPresenter
import com.obdavex.redpacket.mvp.presenter.VerifyCodePresenter
import com.obdavex.redpacket.ui.activity.MainActivity
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.utils.DateUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.concurrent.TimeUnit

class RegisterFragment : BaseFragment(), RegisterContract.View, VerifyCodeContract.View {
    private val registerPresenter by lazy { RegisterPresenter() }
    private val verifyCodePresenter by lazy { VerifyCodePresenter() }
    /**
     * Holds the running countdown's subscription, which is set in onSubscribe and disposed in
     * onDestroy; it stays null until the first successful code request.
     */
    private var countdown: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    override fun initView(view: View) {
        if (titleBar != null) {
            titleBar?.setLeftBtnBackground(R.drawable.icon_back_black)
            titleBar?.setBgResource(R.drawable.shape_white_bg)
        }
        // Checks run in a fixed order, and the first failure shows its toast and stops: empty
        // phone, phone format, invite code not exactly 6 characters, password shorter than 6,
        // verify code not exactly 6. For example, a passing phone, a 6-character invite code and
        // password "12345" stop at psd_error and nothing is sent.
        view.findViewById<TextView>(R.id.register_tv).setOnClickListener {
            val phone = view.findViewById<EditText>(R.id.phone_et).text.toString()
            val account = view.findViewById<EditText>(R.id.account_et).text.toString()
            val psd = view.findViewById<EditText>(R.id.psd_et).text.toString()
            val inviteCode = view.findViewById<EditText>(R.id.invite_phone_et).text.toString()
            val verifyCode = view.findViewById<EditText>(R.id.verify_code_et).text.toString()
            if (TextUtils.isEmpty(phone)) {
                showToast(mActivity.getString(R.string.phone_empty))
                return@setOnClickListener
            }
            if (!DateUtils.isMobileNumber(phone)) {
                showToast(mActivity.getString(R.string.phone_format_error))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(inviteCode) || inviteCode.length != 6) {
                showToast(mActivity.getString(R.string.invite_code_error))
                return@setOnClickListener
            }
            if (psd.length < 6) {
                showToast(mActivity.getString(R.string.psd_error))
                return@setOnClickListener
            }
            if (verifyCode.length != 6) {
                showToast(mActivity.getString(R.string.verify_code_error))
                return@setOnClickListener
            }
            // The server address is read on every tap, falling back to ServerConfig.getBaseUrl(). The
            // path is appended without a separator, so the stored address must end with "/".
            val baseUrl =
                PreferenceUtils.get(
                    RedPacketApplication.context,
                    "key_preference_line_on_address",
                    ServerConfig.getBaseUrl()
                ).toString()
            // telephone, password and verify are always sent, while account is added only when
            // that field is not empty, since it is not checked above.
            val params = HashMap<String, String>()
            if (!TextUtils.isEmpty(account)) {
                params["account"] = account
            }
            params["telephone"] = phone
            params["password"] = psd
            if (!TextUtils.isEmpty(inviteCode)) {
                params["invitationCode"] = inviteCode
            }
            params["verify"] = verifyCode
            registerPresenter.requestRegister(
                baseUrl + "api/register",
                params
            )
        }
        // Rechecks the phone on tap, so a code is never requested for an empty or non-matching
        // number.
        view.findViewById<TextView>(R.id.verify_code_tv).setOnClickListener {
            val phone = view.findViewById<EditText>(R.id.phone_et).text.toString()
            if (TextUtils.isEmpty(phone)) {
                showToast(mActivity.getString(R.string.phone_empty))
                return@setOnClickListener
            }
            if (!DateUtils.isMobileNumber(phone)) {
                showToast(mActivity.getString(R.string.phone_format_error))
                return@setOnClickListener
            }
            sendVerifyCode(phone)
        }
        // Both fields accept only ASCII letters and digits, as set by their key listener classes.
        view.findViewById<EditText>(R.id.account_et).keyListener = AccountKeyListener()
        view.findViewById<EditText>(R.id.invite_phone_et).keyListener = InvitePhoneKeyListener()
        view.findViewById<EditText>(R.id.phone_et).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The verify-code button is enabled only while the phone passes DateUtils.isMobileNumber.
            // Alpha and selected state mirror that for the styling.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                val phone = sequence.toString()
                if (TextUtils.isEmpty(phone)) {
                    view.findViewById<TextView>(R.id.verify_code_tv).alpha = 0.5f
                    view.findViewById<TextView>(R.id.verify_code_tv).isSelected = false
                    view.findViewById<TextView>(R.id.verify_code_tv).isClickable = false
                } else {
                    if (!DateUtils.isMobileNumber(phone)) {
                        view.findViewById<TextView>(R.id.verify_code_tv).alpha = 0.5f
                        view.findViewById<TextView>(R.id.verify_code_tv).isSelected = false
                        view.findViewById<TextView>(R.id.verify_code_tv).isClickable = false
                    } else {
                        view.findViewById<TextView>(R.id.verify_code_tv).alpha = 1f
                        view.findViewById<TextView>(R.id.verify_code_tv).isSelected = true
                        view.findViewById<TextView>(R.id.verify_code_tv).isClickable = true
                    }
                }
            }

        })
        // Applied after setOnClickListener, which makes the view clickable, so the button starts
        // disabled until the phone text changes to a passing number.
        view.findViewById<TextView>(R.id.verify_code_tv).alpha = 0.5f
        view.findViewById<TextView>(R.id.verify_code_tv).isSelected = false
        view.findViewById<TextView>(R.id.verify_code_tv).isClickable = false
    }

    override fun loadData() {

    }

    /**
     * Runs at construction, so the lazy presenters are created and attached before any view
     * callback can reach them.
     */
    init {
        registerPresenter.attachView(this)
        verifyCodePresenter.attachView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stops the countdown so its ticks no longer reach this fragment, then detaches both
     * presenters.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdown?.dispose()
        registerPresenter.detachView()
        verifyCodePresenter.detachView()
    }

    /**
     * Shows the message only; the numeric code is ignored.
     */
    override fun onFailure(errorMsg: String, code: Int) {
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

    /**
     * Stores the returned token and memberId in preferences, then finishes the hosting activity
     * and opens MainActivity.
     */
    override fun onRegisterSuccess(registerResponse: BaseResponse<RegisterResponse>) {
        PreferenceUtils.put(
            mActivity, "key_preference_token",
            registerResponse.data.token
        )
        PreferenceUtils.put(
            mActivity, "key_preference_member_id",
            registerResponse.data.memberId
        )
        mActivity.finish()
        mActivity.startActivity(Intent(mActivity, MainActivity::class.java))
    }

    override fun onRegisterError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * Uses the same stored-or-default server address as registration and sends only the phone
     * number to api/sendSms.
     */
    private fun sendVerifyCode(phone: String) {
        val baseUrl = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address", ServerConfig.getBaseUrl()
        ).toString()
        val params = HashMap<String, String>()
        params["telephone"] = phone
        verifyCodePresenter.loadVerifyCode(
            baseUrl + "api/sendSms",
            params
        )
    }

    /**
     * The response body is not read, because success alone starts the countdown. interval(0, 1 s)
     * emits 0, 1, ... at once and then every second, take(60) stops after 60 values, and
     * CountdownMapper turns them into 60 down to 1, so the button shows 60 first and 1 about 59
     * seconds later.
     */
    override fun onVerifyCodeSuccess(verifyCodeResponse: BaseResponse<VerifyCodeResponse>) {
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(60)
            .map(CountdownMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Disabled as soon as the subscription starts, so the button cannot be tapped
                // again while it counts.
                view?.findViewById<TextView>(R.id.verify_code_tv)?.isEnabled = false
            }
            .subscribe(object : Observer<Long> {
                override fun onComplete() {
                    // The fragment's view can be gone while the countdown keeps running until
                    // onDestroy, so each update is skipped when no button is found.
                    if (view?.findViewById<TextView>(R.id.verify_code_tv) != null) {
                        view?.findViewById<TextView>(R.id.verify_code_tv)?.text =
                            getString(R.string.verify_code)
                        view?.findViewById<TextView>(R.id.verify_code_tv)?.isEnabled = true
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so onDestroy can dispose the interval.
                    countdown = d
                }

                override fun onNext(t: Long) {
                    if (view?.findViewById<TextView>(R.id.verify_code_tv) != null) {
                        // verification_time is a format string filled with the remaining seconds.
                        view?.findViewById<TextView>(R.id.verify_code_tv)?.text = String.format(
                            getString(R.string.verification_time),
                            t.toInt()
                        )
                    }
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Error callback for the code request: it shows the server message and does not use the code.
     */
    override fun onError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    companion object
}
