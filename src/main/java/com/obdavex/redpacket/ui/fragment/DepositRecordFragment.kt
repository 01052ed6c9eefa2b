/*
 * Shows a paged deposit-record list for a date range inside a pull-to-refresh layout. initView
 * reads the type argument, sets up the refresh layout and list, and subscribes to a bus for new
 * date ranges; its autoRefresh call starts the first load through onRefresh. requestRecords builds
 * the query from the shared page, pageSize, date and type fields and hands it to the presenter.
 * onSuccess then overwrites the paging state from the response and either replaces or appends
 * rows. Tapping a row opens a detail screen, and tapping the time row opens a time-selection
 * screen with the current range.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.event.BillQueryParams
import com.obdavex.redpacket.adapter.DepositRecordAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.mvp.contract.DepositRecordContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.DepositRecordResponse
import com.obdavex.redpacket.mvp.presenter.DepositRecordPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_deposit_record.*
import java.io.Serializable

/**
 * 存款记录列表
 */
class DepositRecordFragment : BaseFragment(), View.OnClickListener, DepositRecordContract.View, OnLoadMoreListener, OnRefreshListener {

    /**
     * Backing list shared with the adapter; it is changed in place, and the adapter only redraws
     * after notifyDataSetChanged.
     */
    private val records = ArrayList<DepositRecordResponse>()

    private lateinit var depositRecordAdapter: DepositRecordAdapter

    private val linearLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false) }

    private val depositRecordPresenter: DepositRecordPresenter by lazy { DepositRecordPresenter() }

    /**
     * Both ends default to today's date in unpadded year-month-day form, so the first query covers
     * a single day.
     */
    private var startTime: String = DateUtils.formatDate("yyyy-M-d")
    private var endTime: String = DateUtils.formatDate("yyyy-M-d")

    /**
     * Current page, starting at 1: onRefresh resets it, onLoadMore advances it, and onSuccess
     * overwrites it with the server's value.
     */
    private var page = 1

    private var pageSize = 10

    /**
     * Starts at 1, so a load-more before any response shows the no-more-data toast instead of
     * requesting.
     */
    private var pageCount = 1

    /**
     * Null when the fragment has no arguments; then the request omits the type key and row taps
     * open nothing.
     */
    private var type: Int? = 0

    private var billQueryDisposable: Disposable? = null

    init {
        // Attached at construction, before any view exists, and detached in onDestroy.
        depositRecordPresenter.attachView(this)
    }

    override fun detachView() {
    }

    override fun showLoading() {
    }

    override fun onError(code: Int, errorMsg: String) {
        // Undoes the increment from onLoadMore so the next load-more asks for the same page again.
        if (page > 1) page--
    }

    override fun getLayoutId(): Int = R.layout.fragment_deposit_record

    override fun loadData() {
    }

    override fun initView(view: View) {
        type = arguments?.getInt("extra_type", 0)

        refresh_layout.setHeaderTriggerRate(0.8F)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setOnLoadMoreListener(this)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))
        refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))
        // Triggers onRefresh, which issues the first request with page 1.
        refresh_layout.autoRefresh()

        initRecyclerView()

        time_rl.setOnClickListener(this)
        start_time_tv.text = startTime
        end_time_tv.text = endTime

        // Each new range from the "BillRecordFragment" tag replaces both dates and reloads from
        // page 1; the ?. calls skip view updates once the layout is gone.
        billQueryDisposable = RxBus
                .INSTANCE
                .subscribe("BillRecordFragment", BillQueryParams::class.java, Consumer {
                    // Subscribed until onDestroyView.
                    startTime = it.startTime
                    start_time_tv?.text = startTime

                    endTime = it.endTime
                    end_time_tv?.text = endTime

                    refresh_layout?.autoRefresh()
                })
    }

    private fun initRecyclerView() {
        depositRecordAdapter = DepositRecordAdapter(mActivity, records, R.layout.item_deposit_record)
        deposit_record_recycler_view.adapter = depositRecordAdapter
        deposit_record_recycler_view.layoutManager = linearLayoutManager
        deposit_record_recycler_view.itemAnimator = DefaultItemAnimator()

        val itemDecoration = RecyclerViewDividerDecoration(mActivity, 0, R.drawable.divider_shape_five)
        deposit_record_recycler_view.addItemDecoration(itemDecoration)

        depositRecordAdapter.setOnItemClickListener(object : OnItemClickListener {

            override fun onItemClick(data: Any?, position: Int) {
                // Looks the row up in records by position, ignoring the data argument.
                val bean = records[position]

                type?.let {
                    val bundle = Bundle()
                    bundle.putInt("extra_id", bean.id)
                    bundle.putInt("extra_type", it)

                    mActivity.startFragmentActivity(mActivity.getString(R.string.deposit_detail), bundle, DepositDetailFragment::class.java)
                }
            }
        })
    }

    override fun onClick(view: View?) {
        // Passes the current range so the time-selection screen opens with it.
        when (view!!.id) {
            R.id.time_rl -> {
                val bundle = Bundle()
                bundle.putString("extra_start_time", startTime)
                bundle.putString("extra_end_time", endTime)

                mActivity.startFragmentActivity(mActivity.getString(R.string.select_time), bundle, SelectTimeFragment::class.java)
            }
        }
    }

    override fun onFailure(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun onSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<DepositRecordResponse>>>) {
        val data = baseResponse.data
        page = data.page
        pageSize = data.pageSize
        // Rounds up: total 25 with pageSize 10 gives 2 + 1 = 3 pages, while total 20 gives exactly
        // 2.
        pageCount = data.total / pageSize + if (data.total % pageSize != 0) 1 else 0

        val list = data.data

        // Only page 1 clears the list and toggles the empty state, so an empty later page just
        // appends nothing.
        if (page == 1) {
            records.clear()

            if (list.size <= 0) {
                no_data_rl.visibility = View.VISIBLE
            } else {
                no_data_rl.visibility = View.GONE
            }
        }

        records.addAll(list)
        depositRecordAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()

        depositRecordPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed together with the views, because the bus callback writes to them.
        billQueryDisposable?.dispose()
    }

    // pull to refresh
    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        requestRecords()

        // Ends the refresh animation right away, without waiting for the response.
        refreshLayout.finishRefresh()
    }

    // load more
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, with page 3 of pageCount 3, no request is sent and the toast is shown.
        if (page < pageCount) {
            page++
            requestRecords()
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }

        refreshLayout.finishLoadMore()
    }

    private fun requestRecords() {
        // Uses the stored line address, falling back to ServerConfig's URL; the API path is
        // appended with no separator, so the base must end in a slash.
        val baseUrl = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()

        val map = HashMap<String, Serializable>()
        type?.let {
            map["type"] = it
        }
        map["status"] = 0
        map["startTime"] = startTime
        map["endTime"] = endTime
        map["page"] = page
        map["pageSize"] = pageSize
        // The token is sent with every request, together with the paging and date fields.
        map["token"] = RedPacketApplication.context.getUserToken()

        depositRecordPresenter.requestDepositRecords("${baseUrl}api/recharge/index", map)
    }
}
