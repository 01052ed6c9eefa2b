/*
 * Shows a two-column grid of share entries fetched page by page from the server, with
 * pull-to-refresh and load-more. loadData and onRefresh reset to page 1 and request it. onLoadMore
 * asks for the next page only while currentPage is below totalPages, which onShareMoneyListSuccess
 * recomputes from the server's total and pageSize. A page-1 response replaces the list and toggles
 * the empty-state text, while later pages are appended. Tapping an item checks storage permissions
 * before opening the detail screen. The presenter is attached at construction and detached in
 * onDestroy.
 */
package com.obdavex.redpacket.ui.fragment

import android.Manifest
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.ShareMoneyListAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.mvp.contract.ShareMoneyListContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.ShareMoneyListResponse
import com.obdavex.redpacket.mvp.presenter.ShareMoneyListPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.ClickUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_room_list.*
import java.io.Serializable
import pub.devrel.easypermissions.EasyPermissions

class ShareMoneyListFragment : BaseFragment(), ShareMoneyListContract.View, OnLoadMoreListener, OnRefreshListener {

    /**
     * Sent with every request and overwritten by the server's page and pageSize on each successful
     * response.
     */
    private var currentPage = 1
    private var pageSize = 15

    /**
     * Stays 0 until the first successful response, so a load-more before then only shows the
     * no-more-data toast.
     */
    private var totalPages = 0

    private val shareMoneyListPresenter: ShareMoneyListPresenter by lazy {
        ShareMoneyListPresenter()
    }
    private val gridLayoutManager: GridLayoutManager by lazy {
        GridLayoutManager(
            mActivity,
            2,
            GridLayoutManager.VERTICAL,
            false
        )
    }
    private val dividerDecoration: RecyclerViewDividerDecoration by lazy {
        RecyclerViewDividerDecoration(
            mActivity,
            2,
            dpToPx(mActivity, 10f),
            ContextCompat.getColor(
                mActivity,
                R.color.common_bg
            )
        )
    }

    private val dataList = ArrayList<ShareMoneyListResponse>()

    private val shareMoneyListAdapter: ShareMoneyListAdapter by lazy {
        ShareMoneyListAdapter(mActivity, dataList, R.layout.layout_share_money_list)
    }

    /**
     * Attaching here gives the presenter its view before any loadData call; it is released in
     * onDestroy.
     */
    init {
        shareMoneyListPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_list
    }

    override fun loadData() {
        currentPage = 1
        pageSize = 15
        requestShareList()
    }

    private fun requestShareList() {
        // The base address comes from the stored preference, or ServerConfig.getBaseUrl() when
        // none is stored. The path is appended with no separator, so the base must end with a
        // slash.
        val url = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address", ServerConfig.getBaseUrl()
        ).toString() + "api/share/index"
        // page and pageSize go in as Ints, with the user token alongside.
        val map = HashMap<String, Serializable>()
        map["page"] = currentPage
        map["pageSize"] = pageSize
        map["token"] = RedPacketApplication.context.getUserToken()
        shareMoneyListPresenter.loadShareMoneyList(url, map)
    }

    override fun initView(view: View) {
        refresh_layout.setHeaderTriggerRate(0.8f)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this) //刷新加载监听
        refresh_layout.setOnLoadMoreListener(this) //刷新加载监听
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setEnableAutoLoadMore(true)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity)) //设置 Header 为 经典样式
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity)) //设置 Footer 为 经典样式
        refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recycler_view?.apply {
            adapter = shareMoneyListAdapter
            layoutManager = gridLayoutManager
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(dividerDecoration)
        }

        shareMoneyListAdapter?.setOnItemClickListener(itemClickListener)
    }

    private val itemClickListener = object : OnItemClickListener {
        override fun onItemClick(item: Any?, position: Int) {
            openShareDetail(position)
        }
    }

    private fun openShareDetail(position: Int) {
        // If either storage permission is missing, both are requested with code 1 and nothing
        // opens. The detail screen opens only on a later tap, once both permissions are held.
        if (!EasyPermissions.hasPermissions(mActivity, *storagePermissions)) {
            EasyPermissions.requestPermissions(
                this,
                "应用需要以下权限，请允许",
                1, *storagePermissions
            )
        } else {
            //防止重复点击
            if (ClickUtils.isRepeatClick) {
                return
            }
            // position indexes dataList directly, which relies on the adapter showing dataList in
            // the same order.
            val bean = dataList[position]
            if (null != bean) {
                val bundle = Bundle()
                // The detail fragment gets the whole bean under extra_bean and its htmlUrl under
                // extra_path.
                bundle.putSerializable("extra_bean", bean)
                bundle.putString("extra_path", bean.htmlUrl)
                mActivity.startFragmentActivity(
                    mActivity.getString(R.string.share),
                    bundle,
                    ShareMoneyDetailFragment::class.java
                )
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Request code 1 is the one used by openShareDetail.
        if (requestCode == 1 && perms.isNotEmpty()) {
            if (perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                && (perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            ) {
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, with total 31 and pageSize 15, totalPages is 3, so a load-more on page 3
        // shows the toast instead of requesting.
        if (currentPage < totalPages) {
            currentPage ++
            requestShareList()
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }
        // The footer is finished at once, not when the response arrives.
        refreshLayout.finishLoadMore()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The list is not cleared here; it is replaced only when the page-1 response comes back,
        // and the header is finished before that.
        loadData()
        refreshLayout.finishRefresh()
    }

    override fun onShareMoneyListSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<ShareMoneyListResponse>>>) {
        val data = baseResponse.data
        currentPage = data.page
        pageSize = data.pageSize
        // Ceiling division, with the server's pageSize required to be nonzero. Total 30 gives 2
        // pages, 31 gives 3 and 0 gives 0.
        totalPages = if ((data.total % pageSize) == 0)
            (data.total / pageSize)
        else
            (data.total / pageSize) + 1

        // A first-page response replaces the list. close_tv doubles as the empty-state label,
        // showing no_data when the page is empty.
        if (currentPage == 1) {
            dataList.clear()
            if (data.data.size > 0) {
                close_tv.visibility = View.GONE
            } else {
                close_tv.visibility = View.VISIBLE
                close_tv.text = mActivity.getString(R.string.no_data)
            }
        }
        // Later pages are appended, so receiving the same page twice would add its items twice.
        dataList.addAll(data.data)
        shareMoneyListAdapter.notifyDataSetChanged()
    }

    /**
     * Server-side errors and request failures both just show the message, and their parameters
     * arrive in opposite order.
     */
    override fun onError(errorCode: Int, errorMsg: String) {
        showToast(errorMsg)
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    /**
     * showLoading and detachView open and close the same dialogHelper loading dialog.
     */
    override fun showLoading() {
        dialogHelper.show()
    }

    override fun detachView() {
        dialogHelper.dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        shareMoneyListPresenter.detachView()
    }

    companion object {
        /**
         * Both permissions are checked and requested together by openShareDetail.
         */
        private val storagePermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

}
