/*
 * Runs a password-reset screen. The user enters a phone number, requests an SMS code, then submits
 * the new password twice along with the code. Two presenters are bound to this fragment in the
 * constructor and released in onDestroy. Each presenter sends a request to the stored or
 * configured base URL plus an endpoint path, and reports back through the View callbacks here. A
 * successful code request starts a 60-second countdown on the code button, and a successful reset
 * finishes the hosting activity.
 */
package com.obdavex.redpacket.ui.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.contract.ResetPsdContract
import com.obdavex.redpacket.mvp.contract.VerifyCodeContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ResetPsdResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyCodeResponse
import com.obdavex.redpacket.mvp.presenter.ResetPsdPresenter
import com.obdavex.redpacket.mvp.presenter.VerifyCodePresenter
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.fragment_reset_psd.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Implements both contracts' View interfaces, so each presenter calls back into this same
 * fragment.
 */
class ResetPsdFragment : BaseFragment(), ResetPsdContract.View, VerifyCodeContract.View {

    private val resetPsdPresenter: ResetPsdPresenter by lazy { ResetPsdPresenter() }
    private val verifyCodePresenter: VerifyCodePresenter by lazy { VerifyCodePresenter() }
    /**
     * Holds the running countdown subscription. It stays null until the first successful code
     * request.
     */
    private var countdown: Disposable? = null

    /**
     * Reading the lazy presenters here creates and binds them at construction, before initView
     * sets up any click that could start a request.
     */
    init {
        resetPsdPresenter.attachView(this)
        verifyCodePresenter.attachView(this)
    }

    override fun initView(view: View) {
        titleBar?.setLeftBtnBackground(R.drawable.icon_back_black)
        titleBar?.setBgResource(R.drawable.shape_white_bg)

        // Checks run in a fixed order, and the first failing check shows its toast and returns.
        // One tap therefore gives at most one message, and no request is sent unless every check
        // passes.
        commit_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phoneString = phone_et.text.toString()
                val newPsdString = new_psd_et.text.toString()
                val surePsdString = sure_psd_et.text.toString()
                val verifyCodeString = verify_code_et.text.toString()
                if (TextUtils.isEmpty(phoneString)) {
                    showToast(mActivity.getString(R.string.phone_empty))
                    return
                }
                if (!DateUtils.isMobileNumber(phoneString)) {
                    showToast(mActivity.getString(R.string.phone_format_error))
                    return
                }
                // Both entries must be at least 6 characters. For example, "12345" typed twice
                // fails here even though the entries match.
                if (newPsdString.length < 6 || surePsdString.length < 6) {
                    showToast(mActivity.getString(R.string.psd_error))
                    return
                }
                // The match check comes after the length check, so "abcdef" and "abcdeg" pass the
                // length check and are rejected here.
                if (newPsdString != surePsdString) {
                    showToast(mActivity.getString(R.string.new_old_psd_same))
                    return
                }
                // The code must be exactly 6 characters, so both "12345" and "1234567" are
                // rejected.
                if (verifyCodeString.length != 6) {
                    showToast(mActivity.getString(R.string.verify_code_error))
                    return
                }
                // A stored address under "key_preference_line_on_address" takes precedence over
                // ServerConfig.getBaseUrl(). The endpoint path is appended with no separator, so the
                // base must end with "/".
                val baseUrl = PreferenceUtils[RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()].toString()
                // These field names and values are passed unchanged to the presenter as the
                // request parameters.
                val map: HashMap<String, String> = HashMap()
                map["telephone"] = phoneString
                map["newPass"] = newPsdString
                map["renewPass"] = surePsdString
                map["verify"] = verifyCodeString
                resetPsdPresenter.requestResetPsd(baseUrl + "api/reLoginPass", map)
            }
        })

        // The phone checks run again on click, so the request is guarded by the checks even if the
        // button's clickable state is out of date.
        verify_code_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val phoneString = phone_et.text.toString()
                if (TextUtils.isEmpty(phoneString)) {
                    showToast(mActivity.getString(R.string.phone_empty))
                    return
                }
                if (!DateUtils.isMobileNumber(phoneString)) {
                    showToast(mActivity.getString(R.string.phone_format_error))
                    return
                }
                sendVerifyCode(phoneString)
            }

        })

        phone_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs after every edit. An empty or invalid number dims the code button to half alpha
            // and makes it unselected and unclickable; a valid number restores full alpha,
            // selection and clickability.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phoneString = s.toString()
                if (TextUtils.isEmpty(phoneString)) {
                    verify_code_tv.alpha = 0.5f
                    verify_code_tv.isSelected = false
                    verify_code_tv.isClickable = false
                    return
                }
                if (!DateUtils.isMobileNumber(phoneString)) {
                    verify_code_tv.alpha = 0.5f
                    verify_code_tv.isSelected = false
                    verify_code_tv.isClickable = false
                    return
                }
                verify_code_tv.alpha = 1f
                verify_code_tv.isSelected = true
                verify_code_tv.isClickable = true
            }

        })

        // Sets the starting state for the empty field, because the watcher only fires once the
        // text changes.
        verify_code_tv.alpha = 0.5f
        verify_code_tv.isSelected = false
        verify_code_tv.isClickable = false
    }

    companion object {}


    override fun loadData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_reset_psd
    }

    /**
     * The countdown is disposed first, so its ticks stop writing to views after destruction. The
     * presenters are detached after that.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdown?.dispose()

        resetPsdPresenter.detachView()
        verifyCodePresenter.detachView()
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    /**
     * Dismisses the dialog that showLoading opened.
     */
    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    /**
     * The hint shows the number currently in the field when the response arrives, not necessarily
     * the number the request was sent with.
     */
    override fun onVerifyCodeSuccess(verifyCodeResponse:BaseResponse<VerifyCodeResponse>) {
        phone_tv.visibility = View.VISIBLE
        val phoneString = phone_et.text.toString()
        phone_tv.text = mActivity.getString(R.string.send_phone_hint) + phoneString

        //编写倒计时代码
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(60)
            .map(object : Function<Long, Long> {
                // interval(0, 1, SECONDS) emits 0, 1, … starting immediately, and take(60) stops
                // after the 60th item. This map turns those into 60 down to 1, so the button shows
                // 60 first and 1 last.
                override fun apply(t: Long): Long {
                    return 60 - t
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object : Consumer<Disposable> {
                // Disables the button as soon as the countdown subscribes, before the first tick,
                // so a second code cannot be requested during the countdown.
                override fun accept(t: Disposable) {
                    verify_code_tv.isEnabled = false
                }

            })
            .subscribe(object : Observer<Long> {
                // Runs after the 60th tick. It hides the hint and puts back the button's normal
                // text and enabled state.
                override fun onComplete() {
                    //倒计时结束
                    phone_tv?.visibility = View.GONE
                    verify_code_tv?.text = getString(R.string.verify_code)
                    verify_code_tv?.isEnabled = true

                }

                // The Disposable is kept, so onDestroy stops the countdown.
                override fun onSubscribe(d: Disposable) {
                    countdown = d
                }

                // Writes the remaining seconds into the verification_time format string on the
                // main thread.
                override fun onNext(t: Long) {
                    //取消发送的剩余时间
                    verify_code_tv?.text = String.format(getString(R.string.verification_time), t.toInt())
                }

                override fun onError(e: Throwable) {
                }

            })

    }

    override fun onError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onResetPsdSuccess(response: BaseResponse<ResetPsdResponse>) {
        // Closes the hosting activity; the response body is not read.
        mActivity.finish()
    }

    override fun onResetPsdError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * Uses the same base URL lookup as the submit handler, and sends only the telephone number to
     * the SMS endpoint.
     */
    private fun sendVerifyCode(phoneString: String) {
        val baseUrl = PreferenceUtils[RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()].toString()
        val map: HashMap<String, String> = HashMap()
        map["telephone"] = phoneString

        verifyCodePresenter.loadVerifyCode(baseUrl + "api/sendSms", map)

    }


}
