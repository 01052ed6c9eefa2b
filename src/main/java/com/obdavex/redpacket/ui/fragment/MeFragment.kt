/*
 * Builds the profile screen: it loads the signed-in member's details and the latest app version
 * from a server address kept in preferences, then fills the layout and handles taps on its rows.
 * loadData sends both requests through the two presenters, which are attached at construction.
 * Their success callbacks store each response in a field (userInfo, checkUpdate) and update views
 * only while a view exists. The click handlers read those fields later to build Bundles for other
 * screens, and the web page links are read from the local LitePal store on each tap.
 * Pull-to-refresh and posted RefreshEvents both lead back to loadData, and onDestroy detaches both
 * presenters.
 */
package com.obdavex.redpacket.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.event.RefreshEvent
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.mvp.contract.CheckUpdateContract
import com.obdavex.redpacket.mvp.contract.UserInfoContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CheckUpdateResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.model.bean.response.WebPageResponse
import com.obdavex.redpacket.mvp.presenter.CheckUpdatePresenter
import com.obdavex.redpacket.mvp.presenter.UserInfoPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.AppTitleBar
import com.obdavex.redpacket.view.UpdateDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import org.litepal.LitePal

class MeFragment : BaseFragment(), View.OnClickListener, UserInfoContract.View, OnRefreshListener {

    /**
     * Lazy, but the init block touches both presenters, so in practice each is created when the
     * fragment is constructed.
     */
    private val userInfoPresenter by lazy {
        UserInfoPresenter()
    }

    private val checkUpdatePresenter by lazy {
        CheckUpdatePresenter()
    }

    /**
     * Last member-info payload from the server; it stays null until a successful response, and the
     * settings and invite taps do nothing while it is null.
     */
    private var userInfo: UserInfoResponse? = null
    /**
     * Refilled from the first LitePal WebPageResponse row on every share or help tap, so the
     * newest stored links are used.
     */
    private var webPage: WebPageResponse? = null
    /**
     * Last version-check payload; the version row ignores taps until this is set.
     */
    private var checkUpdate: CheckUpdateResponse? = null

    companion object {

    }

    /**
     * Both presenters attach when the fragment is constructed, before any view exists. Their
     * success callbacks call requireView(), which throws unless the view has been created, so
     * a response that arrives without the view only keeps its data.
     */
    init {
        userInfoPresenter.attachView(this)
        // Only onSuccess acts; failure, error and loading are ignored, so a failed check keeps the
        // previous payload, hint icon and version text.
        checkUpdatePresenter.attachView(object : CheckUpdateContract.View {
            override fun onSuccess(baseResponse: BaseResponse<CheckUpdateResponse>) {
                checkUpdate = baseResponse.data
                if (checkUpdate != null && view != null) {
                    // A value of 1 shows the update dialog and the red hint icon; any other value,
                    // for example 0, hides the hint and shows no dialog.
                    if (checkUpdate?.isTipsUpdate == 1) {
                        val updateDialog = UpdateDialog(mActivity, checkUpdate)
                        updateDialog.findViewById<TextView>(R.id.update_tv).setOnClickListener {
                            val downLink = checkUpdate?.downLink
                            if (!TextUtils.isEmpty(downLink)) {
                                // The prefix test accepts both http and https links; an empty link
                                // or any other scheme makes the button do nothing.
                                if (downLink!!.startsWith("http")) {
                                    mActivity.openUrl(downLink)
                                }
                            }
                        }
                        updateDialog.show()
                        requireView().findViewById<ImageView>(R.id.new_version_hint_iv).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.new_version_hint_iv).visibility = View.GONE
                    }

                    // The label is the server's maxVersion with a leading "v", so 2.1.0 is shown
                    // as v2.1.0.
                    requireView().findViewById<TextView>(R.id.new_version_tv).text = "v${checkUpdate?.maxVersion}"
                }
            }

            override fun onFailure(errorMsg: String, errorCode: Int) {
            }

            override fun onError(errorCode: Int, errorMsg: String) {
            }

            override fun showLoading() {
            }

            override fun detachView() {
            }

        })
    }

    /**
     * finishRefresh runs as soon as the requests are sent, so the header closes before any
     * response arrives and the callbacks fill the views later.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
        refreshLayout.finishRefresh()
    }

    override fun loadData() {
        // The stored line address wins over ServerConfig.getBaseUrl(); endpoint paths are appended
        // with no separator, so the base must end with a slash.
        val serverAddress = PreferenceUtils.get(RedPacketApplication.instance
                , "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        userInfoPresenter.loadUserInfo(serverAddress + "api/getMemberInfo",
                RedPacketApplication.instance.getUserToken())

        // The server compares the installed version name it receives with its own, and device
        // tells it which platform's release to return.
        val hashMap = HashMap<String, String>()
        hashMap["version"] = DateUtils.getVersionName(mActivity)
        hashMap["device"] = "android"
        checkUpdatePresenter.requestCheckUpdate(serverAddress + "api/getVersion", hashMap)
    }

    override fun initView(view: View) {
        // Hides the back button and turns the right button into the settings entry.
        requireView().findViewById<AppTitleBar>(R.id.app_title_bar).setLeftBtnVisibility(View.GONE)
        requireView().findViewById<AppTitleBar>(R.id.app_title_bar).setRightBackground(R.drawable.icon_setting)

        requireView().findViewById<LinearLayout>(R.id.info_ll).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.agent_rl).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.share_rl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.invite_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.deposit_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.cash_out_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.bill_record_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.help_center_ll).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.version_ll).setOnClickListener(this)

        // A 0.8 trigger rate means the header triggers at 80% of its height; the rebound animation
        // takes 100 ms.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setHeaderTriggerRate(0.8f)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setReboundDuration(100)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(ClassicsHeader(mActivity))
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setPrimaryColors(resources.getColor(R.color.common_bg))

        // Settings opens only after member info has loaded, and passes account, phone and the
        // free-pay and voice flags to SettingFragment.
        requireView().findViewById<AppTitleBar>(R.id.app_title_bar).setRightClickListener {
            if (userInfo != null) {
                val bundle = Bundle()
                bundle.putString("extra_account", userInfo!!.account)
                bundle.putString("extra_phone", userInfo!!.telephone)
                bundle.putInt("extra_free_pay", userInfo!!.isFreePay)
                bundle.putInt("extra_open_voice", userInfo?.isOpenVoice!!)
                mActivity.startFragmentActivity(
                        mActivity.getString(R.string.setting), bundle, SettingFragment::class.java)
            }
        }

        // Posted events trigger a refresh of this page while its view exists
        RxBus.INSTANCE.subscribe("MeFragment", RefreshEvent::class.java) {
            // The layout is looked up on each event, so an event that arrives while there is no
            // view does nothing.
            if (this@MeFragment.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout) != null) {
                this@MeFragment.view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
            }
        }

        // The nickname may use the screen width minus 200dp; with a 1080 px screen at density 3
        // that is 1080 - 600 = 480 px.
        val width = mActivity.getScreenWidth()
        val offset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200F, Resources.getSystem().displayMetrics)
        requireView().findViewById<TextView>(R.id.nickname_tv).maxWidth = (width - offset).toInt()
    }

    /**
     * Dispatches by the tapped view's id. The edit, deposit and cash-out screens still open with
     * an empty Bundle when userInfo is null.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.info_ll -> {
                val bundle = Bundle()
                if (userInfo != null) {
                    bundle.putString("extra_avatar", userInfo!!.avatar)
                    bundle.putString("extra_nickname", userInfo!!.nickname)
                    bundle.putInt("extra_sex", userInfo!!.sex)
                }
                mActivity.startFragmentActivity(
                        mActivity.getString(R.string.edit_info), bundle, EditInfoFragment::class.java)
            }
            R.id.agent_rl -> {
                mActivity.startFragmentActivity(
                        mActivity.getString(R.string.agent_hint), AgentFragment::class.java)
            }
            R.id.share_rl -> {
                // Reads the share link from the local store; if no row exists or the link is
                // empty, no screen opens.
                webPage = LitePal.findFirst(WebPageResponse::class.java)
                if (webPage != null) {
                    val share = if (webPage != null) webPage?.share else null
                    if (TextUtils.isEmpty(share)) {
                        return
                    }
                    val bundle = Bundle()
                    bundle.putString("extra_path", share)
                    mActivity.startFragmentActivity(
                            mActivity.getString(R.string.share), bundle, ShareMoneyListFragment::class.java)
                }
            }
            R.id.invite_ll -> {
                if (userInfo != null) {
                    // Copies the invitation code to the clipboard as plain text and confirms with
                    // a toast.
                    val clipboardManager = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", userInfo?.invitationCode))
                    showToast(mActivity.getString(R.string.copy_success))
                }
            }
            R.id.deposit_ll -> {
                val bundle = Bundle()
                if (userInfo != null) {
                    bundle.putString("extra_avatar", userInfo!!.avatar)
                    bundle.putString("extra_account", userInfo!!.account)
                    bundle.putString("extra_balance", userInfo!!.wallet)
                }
                mActivity.startFragmentActivity(
                        mActivity.getString(R.string.deposit), bundle, DepositFragment::class.java)
            }
            R.id.cash_out_ll -> {
                val bundle = Bundle()
                if (userInfo != null) {
                    bundle.putString("extra_phone", userInfo!!.telephone)
                }
                mActivity.startFragmentActivity(
                        mActivity.getString(R.string.cash_out), bundle, CashOutFragment::class.java)
            }
            R.id.bill_record_ll -> {
                mActivity.startFragmentActivity(
                        mActivity.getString(R.string.bill_record), BillRecordFragment::class.java)
            }
            R.id.help_center_ll -> {
                // Same lookup as the share row, but it uses the helper link and opens it in a
                // WebViewFragment with an empty title.
                webPage = LitePal.findFirst(WebPageResponse::class.java)
                if (webPage != null) {
                    val helper = if (webPage != null) webPage?.helper else null
                    if (TextUtils.isEmpty(helper)) {
                        return
                    }
                    val bundle = Bundle()
                    bundle.putString("extra_path", helper)
                    mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
                }
            }
            R.id.version_ll -> {
                // With a version payload where isTipsUpdate is 1, the whole payload is passed as a
                // Serializable to CheckUpdateFragment; otherwise a toast with the new_version
                // string is shown.
                if (checkUpdate != null) {
                    if (checkUpdate?.isTipsUpdate == 1) {
                        val bundle = Bundle()
                        bundle.putSerializable("extra_bean", checkUpdate)
                        mActivity.startFragmentActivity(
                                mActivity.getString(R.string.app_name), bundle, CheckUpdateFragment::class.java)
                    } else {
                        showToast(mActivity.getString(R.string.new_version))
                    }
                }
            }
        }
    }

    /**
     * Stores the payload, then saveOrUpdate writes it to LitePal, matching an existing row on the
     * telephone column named by UserInfoResponse.defaultTelephone. It then fills views only if a
     * view exists.
     */
    override fun onUserInfoSuccess(baseResponse: BaseResponse<UserInfoResponse>) {
        userInfo = baseResponse.data
        if (userInfo != null) {
            userInfo?.saveOrUpdate("${UserInfoResponse.defaultTelephone} = ?", userInfo?.telephone)
            if (userInfo != null && view != null) {
                ImageLoader.with(RedPacketApplication.instance)
                        .load(userInfo?.avatar, requireView().findViewById(R.id.avatar_iv))
                requireView().findViewById<TextView>(R.id.nickname_tv).text = userInfo?.nickname
                // A sex of 1 shows the boy icon and 2 the girl icon; any other value leaves the
                // image as the layout set it.
                if (userInfo != null && userInfo?.sex == 1) {
                    requireView().findViewById<ImageView>(R.id.sex_iv).setImageResource(R.drawable.icon_boy)
                } else if (userInfo != null && userInfo?.sex == 2) {
                    requireView().findViewById<ImageView>(R.id.sex_iv).setImageResource(R.drawable.icon_girl)
                }

                // Balance, account and invite labels are each a localized prefix followed by the
                // raw server value.
                requireView().findViewById<TextView>(R.id.balance_tv).text =
                        "${mActivity.getString(R.string.balance_hint)}${userInfo?.wallet}"

                requireView().findViewById<TextView>(R.id.account_tv).text =
                        "${mActivity.getString(R.string.account_hint)}${userInfo?.account}"

                requireView().findViewById<TextView>(R.id.invite_tv).text =
                        "${mActivity.getString(R.string.invite_code_hint)}${userInfo?.invitationCode}"
            }
        }
    }

    /**
     * The failure and error callbacks are empty, so views keep whatever the last successful
     * response set.
     */
    override fun onFailure(errorMsg: String, errorCode: Int) {
    }

    override fun showLoading() {
    }

    override fun detachView() {
    }

    override fun onUserInfoError(errorCode: Int, errorMsg: String) {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    /**
     * Detaching here, not in onDestroyView, keeps the presenters attached for the fragment's whole
     * life, while a view comes and goes.
     */
    override fun onDestroy() {
        super.onDestroy()
        userInfoPresenter.detachView()
        checkUpdatePresenter.detachView()
    }
}
