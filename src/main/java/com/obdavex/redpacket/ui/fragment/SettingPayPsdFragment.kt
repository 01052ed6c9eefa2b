/*
 * Lets the user set a new pay password after confirming it with an SMS code. The click handlers
 * set up in initView check the form locally, then send requests through two presenters. Those
 * presenters report back through the View callbacks further down. A successful code request starts
 * a one-second countdown, which keeps the code button disabled until it completes. The countdown
 * handle and both presenter attachments are held until onDestroy, which releases them.
 */
package com.obdavex.redpacket.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.mvp.contract.ResetPsdConfirmContract
import com.obdavex.redpacket.mvp.contract.VerifyCodeContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ResetPsdResponse
import com.obdavex.redpacket.mvp.model.bean.response.VerifyCodeResponse
import com.obdavex.redpacket.mvp.presenter.SettingPayPsdPresenter
import com.obdavex.redpacket.mvp.presenter.VerifyCodePresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.Serializable
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SettingPayPsdFragment : BaseFragment(), ResetPsdConfirmContract.View,
    VerifyCodeContract.View {

    /**
     * Both presenters are attached in the init block and detached in onDestroy, so their callbacks
     * reach this fragment only in between.
     */
    private val settingPayPsdPresenter by lazy { SettingPayPsdPresenter() }

    private val verifyCodePresenter by lazy { VerifyCodePresenter() }

    /**
     * This is null when the fragment has no arguments and empty when the "extra_phone" key is
     * missing. It is read by the code button and by the masked hint.
     */
    private var phone: String? = ""
    /**
     * This is set through onSubscribe in onVerifyCodeSuccess and disposed in onDestroy, so that
     * the ticks stop touching the views once the fragment is gone.
     */
    private var countdown: Disposable? = null

    init {
        settingPayPsdPresenter.attachView(this)
        verifyCodePresenter.attachView(this)
    }

    override fun initView(view: View) {
        phone = if (arguments != null) arguments?.getString("extra_phone", "") else null
        view.findViewById<TextView>(R.id.commit_tv).setOnClickListener {
            val payPsdEt = requireView().findViewById<EditText>(R.id.pay_psd_et)
            val surePayPsdEt = requireView().findViewById<EditText>(R.id.sure_pay_psd_et)
            val verifyCodeEt = requireView().findViewById<EditText>(R.id.verify_code_et)
            val newPsd = payPsdEt.text.toString()
            val renewPsd = surePayPsdEt.text.toString()
            val verifyCode = verifyCodeEt.text.toString()
            // The checks run in order and only the first failure is shown. For example, "12345"
            // typed in both fields fails the length check before equality or the code is looked
            // at.
            when {
                newPsd.length < 6 || renewPsd.length < 6 -> showToast(mActivity.getString(R.string.psd_error))
                newPsd != renewPsd -> showToast(mActivity.getString(R.string.new_old_psd_same))
                verifyCode.length != 6 -> showToast(mActivity.getString(R.string.verify_code_error))
                else -> {
                    // The server address is read from preferences on every submit, falling back to
                    // ServerConfig.getBaseUrl(). Endpoint paths are appended with no separator, so the
                    // stored address must end with "/".
                    val baseUrl =
                        PreferenceUtils.get(RedPacketApplication.instance, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
                    // The form values go under the keys the endpoint reads, together with the user
                    // token held by the application.
                    val params = HashMap<String, Serializable>()
                    params["newPass"] = newPsd
                    params["renewPass"] = renewPsd
                    params["verify"] = verifyCode
                    params["token"] = RedPacketApplication.instance.getUserToken()
                    settingPayPsdPresenter.resetSettingPayPsd("${baseUrl}api/upPayPass", params)
                }
            }
        }
        // The request is sent only when phone is non-null. While the countdown runs, the button is
        // disabled, which blocks repeat taps.
        view.findViewById<TextView>(R.id.verify_code_tv).setOnClickListener {
            phone?.let {
                requestSmsCode(it)
            }
        }

        val phoneHintTv = view.findViewById<TextView>(R.id.phone_hint_tv)
        phoneHintTv.visibility = View.VISIBLE
        // The hint text is replaced only for a non-empty number. Otherwise the view is made
        // visible with its layout text unchanged.
        if (phone != null && !TextUtils.isEmpty(phone)) {
            // Mask the middle digits of the phone number
            val phoneNumber = phone?.replaceRange(3, 7, "****")
            phoneHintTv.text =
                "${mActivity.getString(R.string.phone_hint_start)}$phoneNumber${mActivity.getString(
                    R.string.phone_hint_end
                )}"
        }
    }

    override fun loadData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting_pay_psd
    }

    /**
     * The countdown is disposed before the presenters are detached, so no pending tick writes to
     * the views of a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdown?.dispose()
        settingPayPsdPresenter.detachView()
        verifyCodePresenter.detachView()
    }


    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * After the server confirms, its message is shown and the host activity is closed.
     */
    override fun onResetPsdConfirmSuccess(baseResponse: BaseResponse<ResetPsdResponse>) {
        showToast(baseResponse.message)
        mActivity?.finish()
    }

    /**
     * This uses the same preference lookup for the base address as the submit handler. The raw
     * phone number, not the masked one, is sent under "telephone".
     */
    private fun requestSmsCode(phone: String) {
        val baseUrl =
            PreferenceUtils.get(RedPacketApplication.instance, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        val params = HashMap<String, Serializable>()
        params["telephone"] = phone
        verifyCodePresenter.loadVerifyCode("${baseUrl}api/sendSms", params)
    }

    override fun showLoading() {
        dialogHelper.show()
    }

    /**
     * This dismisses the dialog opened by showLoading.
     */
    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    /**
     * interval(0, 1s) emits 0 at once, then 1, 2, and so on; take(60) stops after the item for 59.
     * The map turns these into 60, 59, … 1, so the label counts down from 60. After about 59
     * seconds onComplete restores the label and re-enables the button.
     */
    override fun onVerifyCodeSuccess(verifyCodeResponse: BaseResponse<VerifyCodeResponse>) {
        // 60 second countdown before another code can be requested
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(60)
            .map { 60 - it }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                val verifyCodeTv = view?.findViewById<TextView>(R.id.verify_code_tv)
                verifyCodeTv?.isEnabled = false
            }
            .subscribe(object : Observer<Long> {
                // This restores the label that onNext overwrote and undoes the disabling done in
                // doOnSubscribe.
                override fun onComplete() {
                    val verifyCodeTv = view?.findViewById<TextView>(R.id.verify_code_tv)
                    verifyCodeTv?.text = getString(R.string.verify_code)
                    verifyCodeTv?.isEnabled = true
                }

                // t is the remaining number of seconds after the map. It is formatted into the
                // verification_time string.
                override fun onNext(t: Long) {
                    val verifyCodeTv = view?.findViewById<TextView>(R.id.verify_code_tv)
                    verifyCodeTv?.let {
                        it.text = String.format(
                            getString(R.string.verification_time),
                            t.toInt()
                        )
                    }
                }


                // A failure here only logs. The button then stays disabled with the last count
                // shown.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onSubscribe(d: Disposable) {
                    countdown = d
                }
            })
    }

    /**
     * This is not an override, so it runs only when called directly.
     */
    fun onVerifyCodeError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    companion object

}
