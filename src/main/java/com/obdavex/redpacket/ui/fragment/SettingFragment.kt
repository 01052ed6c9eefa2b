/*
 * A settings screen that shows the account and phone passed in its arguments, saves the voice and
 * free-pay switches to the server, opens the two password screens and logs out. A switch change
 * records which switch moved in freePayUpdate and then calls modifyInfoPresenter. onSuccess copies
 * that switch's state into the locally stored UserInfoResponse and posts UserInfoUpdatedEvent,
 * while onError flips the switch back. Logout goes through logoutPresenter, and onTextSuccess
 * clears the stored session and opens the login screen. The presenters are attached when the
 * fragment is constructed and detached in onDestroy.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.RedPacketBean
import com.obdavex.redpacket.event.UserInfoUpdatedEvent
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.mvp.contract.ModifyInfoContract
import com.obdavex.redpacket.mvp.contract.SimpleTextContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.ModifyInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse
import com.obdavex.redpacket.mvp.presenter.LogoutPresenter
import com.obdavex.redpacket.mvp.presenter.ModifyInfoPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import org.litepal.LitePal
import java.io.Serializable

class SettingFragment : BaseFragment(), View.OnClickListener, SimpleTextContract.View, ModifyInfoContract.View {

    companion object{
        /**
         * These values live in the companion object, so every instance shares them and they
         * outlast a single fragment.
         */
        private var account : String? = ""
        private var phone : String? = ""
        private var freePay : Int? = 0
        private var openVoice : Int? = 0

        // true when the pending member info update came from the free pay switch, false for the voice switch
        private var freePayUpdate : Boolean = false

    }


    private val logoutPresenter: LogoutPresenter by lazy {
        LogoutPresenter()
    }

    private val modifyInfoPresenter: ModifyInfoPresenter by lazy {
        ModifyInfoPresenter()
    }

    /**
     * The presenters are attached when the fragment is built, before any view exists, and stay
     * attached until onDestroy.
     */
    init {
        logoutPresenter.attachView(this)
        modifyInfoPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun loadData() {
    }

    override fun initView(view: View) {
        // Without arguments, the shared fields keep whatever an earlier instance stored. A missing
        // key gives "" or 0.
        arguments?.let { args ->
            args.getString("extra_account", "").also { account = it }
            args.getString("extra_phone", "").also { phone = it }
            args.getInt("extra_free_pay", 0).also { freePay = it }
            args.getInt("extra_open_voice", 0).also { openVoice = it }
        }
        requireView().findViewById<LinearLayout>(R.id.reset_psd_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.pay_psd_ll).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.logout_tv).setOnClickListener(this)
        requireView().findViewById<Switch>(R.id.voice_switch).setOnCheckedChangeListener{
                compoundButton, isChecked ->
            if (!compoundButton.isPressed) {
                return@setOnCheckedChangeListener
            }
            // This must be set before the request, because onSuccess and onError read it to pick
            // the switch they act on.
            freePayUpdate = false
            // The saved line address is used when present, otherwise ServerConfig.getBaseUrl().
            // The endpoint path is appended directly, with no separator added.
            var url = "${PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl())}"
            val map = HashMap<String, Serializable>()
            // Checked sends 1 and unchecked sends 2.
            map["isOpenVoice"] = if (!isChecked) 2 else 1
            map["token"] = RedPacketApplication.context.getUserToken()
            modifyInfoPresenter.modifyInfo(url+"api/upMemberInfo", map)

        }
        // Same flow as the voice switch, but it sends isFreePay and marks the update as a free-pay
        // change.
        requireView().findViewById<Switch>(R.id.free_pay_switch).setOnCheckedChangeListener{
                compoundButton, isChecked ->
            if (!compoundButton.isPressed) {
                return@setOnCheckedChangeListener
            }
            freePayUpdate = true
            var url = "${PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl())}"
            val map = HashMap<String, Serializable>()
            map["isFreePay"] = if (!isChecked) 2 else 1
            map["token"] = RedPacketApplication.context.getUserToken()
            modifyInfoPresenter.modifyInfo(url+"api/upMemberInfo", map)

        }
        // The listeners are already attached, but these assignments are not presses, so they send
        // no request.
        requireView().findViewById<TextView>(R.id.account_tv).text = account
        requireView().findViewById<TextView>(R.id.phone_tv).text = phone
        // Only 1 means on. For example, a default of 0 or a value of 2 leaves the switch
        // unchecked.
        requireView().findViewById<Switch>(R.id.free_pay_switch).isChecked = freePay == 1
        requireView().findViewById<Switch>(R.id.voice_switch).isChecked = openVoice == 1


    }

    /**
     * Both password rows read the phone from phone_tv rather than from the stored field, and
     * nothing opens while it is empty.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.reset_psd_ll ->{
                val phone = requireView().findViewById<TextView>(R.id.phone_tv).text.toString()
                if(!TextUtils.isEmpty(phone)){
                    val bundle = Bundle()
                    bundle.putString("extra_phone", phone)
                    val title = mActivity.getString(R.string.reset_psd_hint)
                    mActivity.startFragmentActivity(title, bundle, ModifyPsdFragment::class.java)
                }

            }
            R.id.pay_psd_ll ->{
                val phone = requireView().findViewById<TextView>(R.id.phone_tv).text.toString()
                if(TextUtils.isEmpty(phone)){
                    return
                }
                val bundle = Bundle()
                bundle.putString("extra_phone", phone)
                val title = mActivity.getString(R.string.setting_pay_psd_hint)
                mActivity.startFragmentActivity(title, bundle, SettingPayPsdFragment::class.java)

            }
            // Only the token is sent. All local cleanup waits for onTextSuccess.
            R.id.logout_tv ->{
                var url = "${PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl())}"
                val map = HashMap<String, Serializable>()
                map["token"] = RedPacketApplication.context.getUserToken()
                logoutPresenter.logout(url+"api/logout", map)
            }

        }
    }

    /**
     * On success, clears the token, the member id and both server addresses, ends the application
     * session and deletes the cached user, web page and red packet rows. The current activity is
     * finished before the login screen is started.
     */
    override fun onTextSuccess(baseResponse: BaseResponse<String>) {
        showToast(baseResponse.message)
        PreferenceUtils.put(mActivity, "key_preference_token", "")
        PreferenceUtils.put(mActivity, "key_preference_member_id", 0L)
        PreferenceUtils.put(RedPacketApplication.context, "key_preference_service_address", "")
        PreferenceUtils.put(RedPacketApplication.context, "key_preference_line_on_address", "")
        RedPacketApplication.logout()
        LitePal.deleteAll(UserInfoResponse::class.java)
        LitePal.deleteAll(WebPageResponse::class.java)
        LitePal.deleteAll(RedPacketBean::class.java)
        mActivity.finish()
        mActivity.startFragmentActivity("", LoginTwoFragment::class.java)

    }

    override fun onTextError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onFailure(errorMsg: String, failureCode: Int) {
        showToast(errorMsg)
    }

    /**
     * Shows the shared loading dialog, and detachView dismisses it.
     */
    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }


    /**
     * The switch already shows the user's choice, so its current state is stored as 1 or 0 in the
     * first cached UserInfoResponse, matched on telephone when saved. With no cached row, the
     * local save is skipped, but the event and toast still happen.
     */
    override fun onSuccess(baseResponse: BaseResponse<ModifyInfoResponse>) {
        LitePal.findFirst(UserInfoResponse::class.java)?.let { info ->
            val switcher = if(freePayUpdate) requireView().findViewById<Switch>(R.id.free_pay_switch) else requireView().findViewById<Switch>(R.id.voice_switch)
            if(freePayUpdate) info.isFreePay = if (switcher.isChecked) 1 else 0
            else info.isOpenVoice = if (switcher.isChecked) 1 else 0
            info.saveOrUpdate(UserInfoResponse.defaultTelephone + " = ?", info.telephone)
        }
        RxBus.INSTANCE.post(UserInfoUpdatedEvent())

        showToast(baseResponse.message)
    }

    /**
     * The flip is done in code, so the isPressed check keeps it from sending another request. If
     * the view is already gone, view?. skips the flip.
     */
    override fun onError(errorCode: Int, errorMsg: String) {
        // The server kept its setting, so the switch goes back to it.
        view?.findViewById<Switch>(if (freePayUpdate) R.id.free_pay_switch else R.id.voice_switch)?.let { it.isChecked = !it.isChecked }
        showToast(errorMsg)
    }


    /**
     * Detaching here stops the presenters from calling back into a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        logoutPresenter.detachView()
        modifyInfoPresenter.detachView()
    }


}
