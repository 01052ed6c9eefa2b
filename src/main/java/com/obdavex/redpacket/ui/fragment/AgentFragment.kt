/*
 * Builds an agent screen with a banner carousel above a three-column grid of agent actions, both
 * filled from server responses. The three presenters are created lazily and attached in the
 * constructor. loadData sends the banner and list requests, and their callbacks fill the banner or
 * append to the shared agentList. Tapping a grid item branches on its id: it opens another screen,
 * a web page or an external link, or sends an apply request whose outcome is shown only as a
 * toast. onDestroy detaches all three presenters.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.AgentAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.image.ImageLoader
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.mvp.contract.AgentListContract
import com.obdavex.redpacket.mvp.contract.ApplyAgentContract
import com.obdavex.redpacket.mvp.contract.BannerAdvContract
import com.obdavex.redpacket.mvp.model.bean.response.AgentResponse
import com.obdavex.redpacket.mvp.model.bean.response.ApplyAgentResponse
import com.obdavex.redpacket.mvp.model.bean.response.BannerAdvResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.UserInfoResponse
import com.obdavex.redpacket.mvp.presenter.AgentPresenter
import com.obdavex.redpacket.mvp.presenter.ApplyAgentPresenter
import com.obdavex.redpacket.mvp.presenter.BannerAdvPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils
import kotlinx.android.synthetic.main.fragment_agent.*
import org.litepal.LitePal

/**
 * Serves as the view for the agent list and banner presenters and as the banner click delegate;
 * the apply presenter instead gets its own anonymous view in init.
 */
class AgentFragment : BaseFragment(), BGABanner.Delegate<ImageView, BannerAdvResponse>, AgentListContract.View,
    BannerAdvContract.View {

    private lateinit var agentAdapter: AgentAdapter

    // The adapter is built on this same list instance, so filling it in onAgentListSuccess and
    // calling notifyDataSetChanged is enough to show new rows.
    private var agentList = ArrayList<AgentResponse>()

    // Three columns, scrolling vertically; a new one for each list view it is given to.
    private val gridLayoutManager
        get() = GridLayoutManager(
            mActivity, 3, RecyclerView.VERTICAL,
            false
        )

    private val bannerAdvPresenter by lazy {
        BannerAdvPresenter()
    }

    private val applyAgentPresenter by lazy {
        ApplyAgentPresenter()
    }

    private val agentPresenter by lazy {
        AgentPresenter()
    }

    /**
     * Reading each lazy property here creates its presenter once per fragment instance, before any
     * layout exists, and binds it to a view for the fragment's whole life.
     */
    init {
        agentPresenter.attachView(this)
        bannerAdvPresenter.attachView(this)
        // This view reports the apply outcome only by toast, and it drives the same dialogHelper
        // as the fragment's own showLoading and detachView.
        applyAgentPresenter.attachView(object : ApplyAgentContract.View {
            override fun onSuccess(baseResponse: BaseResponse<ApplyAgentResponse>) {
                showToast(baseResponse.message)
            }

            override fun onError(code: Int, errorMsg: String) {
                showToast(errorMsg)
            }

            override fun onFailure(errorMsg: String, code: Int) {
                showToast(errorMsg)
            }

            override fun showLoading() {
                dialogHelper.show()
            }

            override fun detachView() {
                dialogHelper.dismissDialog()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_agent
    }

    override fun loadData() {
        // The base address comes from the stored line preference, with ServerConfig.getBaseUrl()
        // as the default; endpoint paths such as "api/getBanner" are appended directly, so the
        // stored value needs its trailing slash.
        val pathUrl = PreferenceUtils.get(
            RedPacketApplication.instance,
            "key_preference_line_on_address",
            ServerConfig.getBaseUrl()
        )
            .toString()

        // The banner call sends code=agent together with the user token.
        var params = HashMap<String, String>()
        params["code"] = "agent"
        params["token"] = RedPacketApplication.instance.getUserToken()
        bannerAdvPresenter.requestData(pathUrl + "api/getBanner", params)

        // A fresh map is built so the list request carries only the token, without the banner's
        // code entry.
        params = HashMap()
        params["token"] = RedPacketApplication.instance.getUserToken()
        agentPresenter.requestData(pathUrl + "api/agent/index", params)
    }

    /**
     * Sets up the title bar's right button to open the deposit screen, then the grid, then the
     * banner; titleBar may be null, in which case the button setup is skipped.
     */
    override fun initView(view: View) {
        titleBar?.let {
            it.setRightBtnVisibility(View.VISIBLE)
            it.setRightBtnText(mActivity.getString(R.string.agent_deposit))
            it.setRightClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val bundle = Bundle()
                    // findFirst yields null when no UserInfoResponse row is stored, and the safe
                    // call then puts null under extra_phone.
                    bundle.putString("extra_phone", LitePal.findFirst(UserInfoResponse::class.java)?.telephone)
                    mActivity.startFragmentActivity(
                        mActivity.getString(R.string.agent_deposit),
                        bundle,
                        AgentDepositFragment::class.java
                    )
                }
            })
        }
        initRecyclerView()

        // The adapter loads each item's imgPath into its ImageView, stretched with FIT_XY, using
        // icon_home_default as the placeholder.
        agent_adv_iv.setDelegate(this)
        agent_adv_iv.setAdapter(object : BGABanner.Adapter<ImageView, BannerAdvResponse> {
            override fun fillBannerItem(
                banner: BGABanner?,
                itemView: ImageView,
                response: BannerAdvResponse?,
                position: Int
            ) {
                itemView.adjustViewBounds = true
                itemView.scaleType = ImageView.ScaleType.FIT_XY
                ImageLoader.with(RedPacketApplication.instance).load(
                    response?.imgPath, itemView,
                    R.drawable.icon_home_default
                )
            }
        })
    }

    /**
     * Opens the tapped banner's linkPath in WebViewFragment with an empty title; a null item or an
     * empty link does nothing.
     */
    override fun onBannerItemClick(banner: BGABanner?, itemView: ImageView?, response: BannerAdvResponse?, position: Int) {
        response?.let {
            if (TextUtils.isEmpty(it.linkPath)) return
            val bundle = Bundle()
            bundle.putString("extra_path", it.linkPath)
            mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
        }
    }

    private fun initRecyclerView() {
        // The adapter shares agentList with this fragment, so it must exist before
        // onAgentListSuccess appends rows and calls notifyDataSetChanged on it.
        agentAdapter = AgentAdapter(mActivity, agentList, R.layout.layout_agent)
        recycler_view.adapter = agentAdapter

        recycler_view.layoutManager = gridLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        // The divider is a white line whose width is 20 dp converted to pixels for the current
        // screen.
        val divider = RecyclerViewDividerDecoration(
            mActivity,
            2,
            dpToPx(mActivity, 20f),
            ContextCompat.getColor(mActivity, R.color.white)
        )
        recycler_view.addItemDecoration(divider)
        agentAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Position indexes agentList directly, the same list the adapter displays, so the
                // tapped row and the looked-up item match.
                val response = agentList.get(position)
                // Ids outside these branches are ignored; "rule" and "promotion" behave
                // identically, and an empty url returns from onItemClick without doing anything.
                when (response.id) {
                    "spread" -> {
                        mActivity.startFragmentActivity(
                            mActivity.getString(R.string.promo_code),
                            PromoCodeFragment::class.java
                        )
                    }
                    "member" -> {
                        mActivity.startFragmentActivity(
                            mActivity.getString(R.string.agent_next_player),
                            NextPlayerFragment::class.java
                        )
                    }
                    "report" -> {
                        mActivity.startFragmentActivity(
                            mActivity.getString(R.string.my_report),
                            AgentReportFragment::class.java
                        )
                    }
                    "rule" -> {
                        if (TextUtils.isEmpty(response.url)) return
                        val bundle = Bundle()
                        bundle.putString("extra_path", response.url)
                        mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
                    }
                    "promotion" -> {
                        if (TextUtils.isEmpty(response.url)) return
                        val bundle = Bundle()
                        bundle.putString("extra_path", response.url)
                        mActivity.startFragmentActivity("", bundle, WebViewFragment::class.java)
                    }
                    "apply" -> {
                        // The base address is read again at tap time, so a line preference changed
                        // since loadData applies to the apply request.
                        val params = HashMap<String, String>()
                        params["token"] = RedPacketApplication.instance.getUserToken()

                        val pathUrl = PreferenceUtils.get(
                            RedPacketApplication.instance,
                            "key_preference_line_on_address",
                            ServerConfig.getBaseUrl()
                        )
                            .toString()
                        applyAgentPresenter.requestData(pathUrl + "api/agent/apply", params)
                    }
                    "down" -> {
                        if (TextUtils.isEmpty(response.url)) return
                        // Unlike "rule" and "promotion", this url goes to openUrl instead of the
                        // in-app WebViewFragment.
                        mActivity.openUrl(response.url)
                    }
                }
            }

        })
    }

    /**
     * For the fragment's own presenters, showLoading and detachView only show and dismiss the
     * shared loading dialog; detachView does not unbind anything.
     */
    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    /**
     * An empty data list hides the banner completely; a non-empty one makes it visible again and
     * replaces its items.
     */
    override fun onBannerAdvSuccess(baseResponse: BaseResponse<ArrayList<BannerAdvResponse>>) {
        val advList = baseResponse.data
        if (advList.isEmpty()) {
            agent_adv_iv.visibility = View.GONE
        } else {
            agent_adv_iv.visibility = View.VISIBLE
            agent_adv_iv.setData(advList, null)
        }
    }

    /**
     * List and banner errors leave the screen as it is: the grid keeps the rows it already has,
     * and the banner keeps its current visibility.
     */
    override fun onAgentListError(code: Int, errorMsg: String) {

    }

    override fun onFailure(errorMsg: String, code: Int) {

    }

    /**
     * Rows are appended, not replaced, so a second successful response places its items after
     * those already shown.
     */
    override fun onAgentListSuccess(baseResponse: BaseResponse<ArrayList<AgentResponse>>) {
        agentList.addAll(baseResponse.data)
        agentAdapter.notifyDataSetChanged()
    }

    override fun onBannerAdvError(code: Int, errorMsg: String) {

    }

    override fun onRequestError(code: Int, errorMsg: String) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Presenters are detached here rather than in onDestroyView because init attaches them once
     * per fragment instance, not once per view.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAdvPresenter.detachView()
        applyAgentPresenter.detachView()
        agentPresenter.detachView()
    }

}
