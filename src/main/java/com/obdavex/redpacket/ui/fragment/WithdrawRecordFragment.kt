/*
 * Shows a paged list of withdrawal records for a date range inside a pull-to-refresh layout.
 * Refresh resets to page 1 and load-more advances the page, and both go through loadRecords, which
 * builds the query and hands it to the presenter. The presenter answers through onSuccess,
 * onFailure or onError. onSuccess takes the page, page size and total from the response, replaces
 * the list on page 1 and appends on later pages. A date range published on RxBus replaces the
 * current one and triggers a refresh; taps open the time picker or a record's detail.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.event.BillQueryParams
import com.obdavex.redpacket.adapter.WithdrawRecordAdapter
import com.obdavex.redpacket.adapter.common.OnItemClickListener
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.mvp.contract.WithdrawRecordContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.CommonDataResponse
import com.obdavex.redpacket.mvp.model.bean.response.WithdrawRecordResponse
import com.obdavex.redpacket.mvp.presenter.WithdrawRecordPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.ServerConfig
import com.scwang.smartrefresh.layout.api.RefreshLayout
import io.reactivex.disposables.Disposable
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_deposit_record.*
import java.io.Serializable

class WithdrawRecordFragment : BaseFragment(), View.OnClickListener,
  WithdrawRecordContract.View, OnLoadMoreListener,
  OnRefreshListener {
  
  /**
   * Backing list handed to the adapter in initRecyclerView; onSuccess clears and fills it, and the
   * item click listener indexes it by adapter position.
   */
  private val withdrawRecords = ArrayList<WithdrawRecordResponse>()
  private val linearLayoutManager by lazy {
    LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL, false)
  }
  private lateinit var withdrawRecordAdapter: WithdrawRecordAdapter
  private val withdrawRecordPresenter by lazy {
    WithdrawRecordPresenter()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    billQueryDisposable?.dispose()
  }

  override fun onFailure(errorMsg: String, code: Int) {
    // Undoes the increment made by onLoadMore, so the next load-more asks for the same page again;
    // page 1 is never decremented.
    if (currentPage > 1) currentPage--
    showToast(errorMsg)
  }

  override fun onSuccess(baseResponse: BaseResponse<CommonDataResponse<ArrayList<WithdrawRecordResponse>>>) {
    val result = baseResponse.data
    currentPage = result.page
    pageSize = result.pageSize
    // round up to whole pages
    totalPages = result.total / pageSize + if (result.total % pageSize == 0) 0 else 1
    val records = result.data
    // Only a first-page result replaces the list and decides whether the empty-state view shows;
    // later pages only append.
    if (currentPage == 1) {
      withdrawRecords.clear()
      if (records.size <= 0) {
        no_data_rl?.visibility = View.VISIBLE
      } else {
        no_data_rl?.visibility = View.GONE
      }
    }
    withdrawRecords.addAll(records)
    withdrawRecordAdapter.notifyDataSetChanged()
  }

  override fun onDestroy() {
    super.onDestroy()
    withdrawRecordPresenter.detachView()
  }
  
  override fun loadData() {
  
  }

  override fun detachView() {

  }

  override fun showLoading() {

  }

  /**
   * Both ends of the range start as the current date, with month and day not zero-padded.
   */
  private var startTime = DateUtils.formatDate("yyyy-M-d")
  private var endTime = DateUtils.formatDate("yyyy-M-d")
  private var billQueryDisposable: Disposable? = null
  
  /**
   * Runs at construction, before any view exists; the presenter stays attached until onDestroy
   * detaches it.
   */
  init {
    withdrawRecordPresenter.attachView(this)
  }
  
  override fun initView(view: View) {
    refresh_layout.setHeaderTriggerRate(0.8f)
    refresh_layout.setReboundDuration(100)
    refresh_layout.setOnRefreshListener(this);
    refresh_layout.setOnLoadMoreListener(this);
    refresh_layout.setEnableLoadMore(true);
    refresh_layout.setRefreshHeader(ClassicsHeader(mActivity));
    refresh_layout.setRefreshFooter(ClassicsFooter(mActivity));
    refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))
    // Starts the refresh that leads to onRefresh and the first page-1 request.
    refresh_layout.autoRefresh()
    initRecyclerView()
    time_rl.setOnClickListener(this)

    start_time_tv.text = startTime
    end_time_tv.text = endTime
    
    // The new date range arrives here until onDestroyView. autoRefresh then reloads from page 1
    // with the new range.
    billQueryDisposable = RxBus.INSTANCE.subscribe("BillRecordFragment",BillQueryParams::class.java
    ) {
      run {
        startTime = it!!.startTime
        // Each view is null-checked before it is touched.
        if (start_time_tv != null) {
          start_time_tv.text = startTime
        }
        endTime = it.endTime
        if (end_time_tv != null) {
          end_time_tv.text = endTime
        }
        if (refresh_layout != null) {
          refresh_layout.autoRefresh()
        }
      }
    }
  }

  private fun initRecyclerView() {
    withdrawRecordAdapter = WithdrawRecordAdapter(mActivity, withdrawRecords, R.layout.item_deposit_record)
    deposit_record_recycler_view.adapter = withdrawRecordAdapter
    deposit_record_recycler_view.layoutManager = linearLayoutManager
    deposit_record_recycler_view.itemAnimator = DefaultItemAnimator()
    val dividerDecoration = RecyclerViewDividerDecoration(mActivity, 0, R.drawable.divider_shape_five)
    deposit_record_recycler_view.addItemDecoration(dividerDecoration)
    withdrawRecordAdapter.setOnItemClickListener(object : OnItemClickListener {
      override fun onItemClick(item: Any?, position: Int) {
        // The record id is passed to the detail screen under "extra_id".
        val record = withdrawRecords[position]
        val bundle = Bundle()
        bundle.putInt("extra_id", record.id)
        mActivity.startFragmentActivity(mActivity.getString(R.string.cash_out_detail), bundle, WithdrawDetailFragment::class.java)
      }
    })
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_deposit_record
  }

  override fun onClick(v: View?) {
    // A null view throws here.
    when (v!!.id) {
      R.id.time_rl -> {
        val bundle = Bundle()
        // Passes the current range so the picker opens with it.
        bundle.putString("extra_start_time", startTime)
        bundle.putString("extra_end_time", endTime)
        mActivity.startFragmentActivity(mActivity.getString(R.string.select_time), bundle, SelectTimeFragment::class.java)
      }
    }
  }

  private var currentPage = 1
  private var pageSize = 10
  private var totalPages = 1

  /**
   * Same page rollback as onFailure, but without a toast.
   */
  override fun onError(code: Int, errorMsg: String) {
    if (currentPage > 1) currentPage--
  }
  
  override fun onRefresh(refreshLayout: RefreshLayout) {
    currentPage = 1
    loadRecords()
    // Called as soon as the request is started, not when its result arrives.
    refreshLayout.finishRefresh()
  }
  
  override fun onLoadMore(refreshLayout: RefreshLayout) {
    // With currentPage 2 and totalPages 3, page 3 is requested; at page 3 only the no-more-data
    // toast shows.
    if (currentPage < totalPages) {
      currentPage++
      loadRecords()
    } else {
      showToast(mActivity.getString(R.string.no_more_data))
    }
    // Load-more is closed in both branches.
    refreshLayout.finishLoadMore()
  }

  private fun loadRecords() {
    // The stored base URL falls back to ServerConfig.getBaseUrl(). The path is appended directly, so
    // the base must end with a slash.
    val baseUrl = PreferenceUtils.get(RedPacketApplication.context, "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
    val params = HashMap<String, Serializable>()
    // Every request sends a fixed status of 0 along with the range, page, page size and user
    // token.
    params["status"] = 0
    params["startTime"] = startTime
    params["endTime"] = endTime
    params["page"] = currentPage
    params["pageSize"] = pageSize
    params["token"] = RedPacketApplication.context.getUserToken()
    withdrawRecordPresenter.loadWithdrawRecords("${baseUrl}api/withdraw/index", params)
  }
}
