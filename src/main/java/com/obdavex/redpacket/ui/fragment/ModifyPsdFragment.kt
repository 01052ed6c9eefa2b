/*
 * Resets the user's password with an SMS verification code sent to the phone number passed in the
 * fragment arguments. Tapping the code button asks VerifyCodePresenter to send a code. On success,
 * a 60-second countdown disables that button. Tapping commit checks the input locally and then
 * sends it to ResetPsdPresenter. A successful reset finishes the host activity. Both presenters
 * are attached when the fragment is constructed, and onDestroy detaches them and disposes the
 * countdown.
 */
package com.obdavex.redpacket.ui.fragment

import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.LoadingDialog
import com.obdavex.redpacket.mvp.contract.ResetPsdContract
import com.obdavex.redpacket.mvp.contract.VerifyCodeContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ResetPsdResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyCodeResponse
import com.obdavex.redpacket.mvp.presenter.ResetPsdPresenter
import com.obdavex.redpacket.mvp.presenter.VerifyCodePresenter
import com.obdavex.redpacket.utils.PreferenceUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_modify_psd.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ModifyPsdFragment : BaseFragment(), ResetPsdContract.View, VerifyCodeContract.View {


    /**
     * Built lazily, but the init block touches it at once, so it is really created with the
     * fragment.
     */
    private val resetPsdPresenter: ResetPsdPresenter by lazy {
        ResetPsdPresenter()
    }

    private val verifyCodePresenter: VerifyCodePresenter by lazy {
        VerifyCodePresenter()
    }


    /**
     * Attaching here means presenter callbacks can reach this fragment from construction until
     * onDestroy detaches them.
     */
    init {
        resetPsdPresenter.attachView(this)
        verifyCodePresenter.attachView(this)
    }

    /**
     * Filled from the "extra_phone" argument in initView and read by both click listeners and the
     * masked hint.
     */
    private var phone: String? = ""
    /**
     * Keeps the countdown subscription so onDestroy can stop the ticks once the fragment is gone.
     */
    private var countdown: Disposable? = null
    override fun initView(view: View) {
        phone = arguments?.getString("extra_phone", "")
        commit_tv.setOnClickListener {
            val newPsd = new_psd_et.text.toString()
            val surePsd = sure_psd_et.text.toString()
            val verifyCode = verify_code_et.text.toString()

            // The checks run in order and the first failure picks the toast: both passwords at
            // least 6 characters, then equal, then a code of exactly 6 characters. For example,
            // "abc123"/"abc124" with a valid code shows the new_old_psd_same toast.
            if (newPsd.length >= 6 && surePsd.length >= 6) {
                if (newPsd == surePsd) {
                    if (verifyCode.length == 6) {
                        // The saved line address falls back to ServerConfig.getBaseUrl(). The path is
                        // appended directly, so the address must end with "/".
                        var serverAddress = PreferenceUtils.get(
                                RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
                        // Sends these keys in the request body: telephone, newPass, renewPass and
                        // verify.
                        val map = HashMap<String, String>()
                        map["telephone"] = phone!!
                        map["newPass"] = newPsd
                        map["renewPass"] = surePsd
                        map["verify"] = verifyCode
                        resetPsdPresenter.requestResetPsd(serverAddress + "api/reLoginPass", map)
                    } else {
                        showToast(mActivity.getString(R.string.verify_code_error))
                    }

                } else {
                    showToast(mActivity.getString(R.string.new_old_psd_same))
                }

            } else {
                showToast(mActivity.getString(R.string.psd_error))
            }
        }

        verify_code_tv.setOnClickListener {
            sendVerifyCode(phone!!)
        }

        phone_hint_tv.visibility = View.VISIBLE
        // mask the middle digits of the phone number
        val maskedPhone = phone!!.replaceRange(3, 7, "****")
        phone_hint_tv.text = mActivity.getString(R.string.phone_hint_start) + maskedPhone + mActivity.getString(R.string.phone_hint_end)

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_modify_psd
    }

    override fun loadData() {

    }

    companion object {

    }

    override fun onDestroy() {
        super.onDestroy()
        countdown?.dispose()
        resetPsdPresenter.detachView()
        verifyCodePresenter.detachView()
    }

    override fun onFailure(errorMsg: String, code: Int) {
        showToast(errorMsg)
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    /**
     * Only dismisses the loading dialog; the presenters themselves are detached in onDestroy.
     */
    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    /**
     * interval emits 0, 1, … starting at once, and take(60) stops after 0..59. The map turns these
     * into 60 down to 1, so the label counts from 60 to 1 over 59 seconds, and then onComplete
     * restores it.
     */
    override fun onVerifyCodeSuccess(verifyCodeResponse: BaseResponse<VerifyCodeResponse>) {
        // 60 second countdown before another code can be requested
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .map { it -> 60 - it }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Disabling the button for the whole countdown blocks a second code request.
                    verify_code_tv.isEnabled = false
                }
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {
                        // A tick can arrive after the fragment's view is gone, when the synthetic
                        // view reference is null.
                        if (verify_code_tv != null) {
                            verify_code_tv?.text = getString(R.string.verify_code)
                            verify_code_tv?.isEnabled = true
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Saved into countdown so that onDestroy can dispose it.
                        countdown = d
                    }

                    override fun onNext(t: Long) {
                        if (verify_code_tv != null)
                            // t is the remaining seconds, formatted into the verification_time
                            // string.
                            verify_code_tv?.text = String.format(getString(R.string.verification_time), t.toInt())
                    }

                    override fun onError(e: Throwable) {

                    }
                })
    }

    override fun onError(code: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onResetPsdSuccess(response: BaseResponse<ResetPsdResponse>) {
        // Closes the host activity, which ends this screen after a successful reset.
        mActivity.finish()
    }

    override fun onResetPsdError(code: Int, errorMsg: String) {
        showToast(errorMsg)

    }

    private fun sendVerifyCode(phone: String) {
        // Uses the same saved address or fallback as the commit request, and sends only the
        // telephone field.
        var address = PreferenceUtils.get(
                RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        val map = HashMap<String, String>()
        map["telephone"] = phone
        verifyCodePresenter.loadVerifyCode(address + "api/sendSms", map)
    }
}
