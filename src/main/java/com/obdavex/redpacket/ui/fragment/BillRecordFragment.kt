/*
 * Shows a paged list of bill records, with income and expense totals, filtered by a date range and
 * an optional category. loadData fetches the categories. Records load through the refresh layout's
 * refresh and load-more callbacks, which call loadBillRecords with currentPage; onSuccess replaces
 * the list on page 1 and appends to it on later pages. The filter state (startTime, endTime,
 * selectedCategory) changes from three places: the category popup, BillQueryParams events on the
 * RxBus, and the category preselected from arguments. Each change calls autoRefresh.
 */
package com.obdavex.redpacket.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.adapter.BillRecordAdapter
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.event.BillQueryParams
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.listener.OnCancelClickListener
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.contract.BillCategoryContract
import com.obdavex.redpacket.mvp.contract.BillRecordContract
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.model.bean.response.BillCategoryResponse
import com.obdavex.redpacket.mvp.model.bean.response.BillRecordResponse
import com.obdavex.redpacket.mvp.model.bean.response.CashLogsPlusResponse
import com.obdavex.redpacket.mvp.presenter.BillCategoryPresenter
import com.obdavex.redpacket.mvp.presenter.BillRecordPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.BillCategoryPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_bill_record.*
import java.io.Serializable

/**
 * 账单记录
 */
class BillRecordFragment : BaseFragment(),
    View.OnClickListener, BillCategoryContract.View, BillRecordContract.View,
    OnLoadMoreListener, OnRefreshListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_bill_record
    }

    /**
     * Fetches the category list with the user token. The host is read from the
     * "key_preference_line_on_address" preference, with ServerConfig.getBaseUrl() as the default.
     * The result arrives in onBillCategorySuccess or onBillCategoryError.
     */
    override fun loadData() {
        val host = PreferenceUtils.get(
            RedPacketApplication.context,
            "key_preference_line_on_address",
            ServerConfig.getBaseUrl()
        )
        // The path is appended directly, so the stored host, or ServerConfig.getBaseUrl(), must end
        // with a slash.
        val url = host.toString() + "api/getCashItems"
        val params = HashMap<String, Serializable>()
        params.put("token", RedPacketApplication.context.getUserToken())
        billCategoryPresenter.requestData(url, params)
    }

    override fun initView(view: View) {
        // Category code to preselect once the category list arrives in onBillCategorySuccess.
        categoryCode = arguments?.getString("extra_type")
        refresh_layout.setHeaderTriggerRate(0.8f)
        refresh_layout.setReboundDuration(100)
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setOnLoadMoreListener(this)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.setRefreshHeader(ClassicsHeader(mActivity))
        refresh_layout.setRefreshFooter(ClassicsFooter(mActivity))
        refresh_layout.setPrimaryColors(resources.getColor(R.color.common_bg))
        // With a category to preselect, the records load once the categories arrive (onBillCategorySuccess).
        if (categoryCode == null) refresh_layout.autoRefresh()
        initRecyclerView()
        category_ll.setOnClickListener(this)
        time_rl.setOnClickListener(this)
        start_time_tv.setText(startTime)
        end_time_tv.setText(endTime)
        // Applies filters posted on the bus and reloads. Safe calls are used on the synthetic
        // views because they can be null while no view exists. The subscription is disposed in
        // onDestroyView.
        billQueryDisposable = RxBus.INSTANCE.subscribe(
            "BillRecordFragment",
            BillQueryParams::class.java,
            io.reactivex.functions.Consumer<BillQueryParams> {
                startTime = it.startTime
                start_time_tv?.setText(startTime)
                endTime = it.endTime
                end_time_tv?.setText(endTime)
                selectedCategory = it.category
                // A null category clears the filter for the next load, but the label keeps the
                // previous title.
                if (selectedCategory != null) category_name_tv?.setText(selectedCategory?.title)
                refresh_layout?.autoRefresh()
            })
    }

    private fun initRecyclerView() {
        // The adapter is given cashLogItems itself, so onSuccess changes that list in place and
        // only notifies the adapter.
        billRecordAdapter =
            BillRecordAdapter(mActivity, cashLogItems, R.layout.item_bill_record)
        bill_record_recycler_view.adapter = billRecordAdapter
        bill_record_recycler_view.layoutManager = linearLayoutManager
        bill_record_recycler_view.itemAnimator = DefaultItemAnimator()
        val dividerDecoration =
            RecyclerViewDividerDecoration(mActivity, 0, R.drawable.divider_shape_two)
        bill_record_recycler_view.addItemDecoration(dividerDecoration)
    }

    override fun onClick(v: View?) {
        // Only category_ll and time_rl register this listener, so v is never null here.
        when (v!!.id) {
            R.id.category_ll -> {
                // The popup shows the categories list, which stays empty until
                // onBillCategorySuccess has filled it.
                val popup =
                    BillCategoryPopup(mActivity, categories, object : OnItemPopClickListener<BillCategoryResponse> {
                        override fun onItemPopClick(category: BillCategoryResponse) {
                            selectedCategory = category
                            if (selectedCategory != null) category_name_tv.text =
                                selectedCategory!!.title
                            refresh_layout.autoRefresh()
                        }
                    })
                // Cancelling does nothing: the current selection and the list stay as they are.
                popup.setOnCancelClickListener(object : OnCancelClickListener {
                    override fun onCancelClick() {}
                })
                popup.showAsDropDown(category_ll)
            }
            R.id.time_rl -> {
                // Passes the current filters to the time selection screen. New filters come back
                // to this fragment only through the BillQueryParams bus event handled in initView.
                val bundle = Bundle()
                bundle.putString("extra_start_time", startTime)
                bundle.putString("extra_end_time", endTime)
                if (selectedCategory != null) bundle.putSerializable("extra_bean", selectedCategory)
                mActivity.startFragmentActivity(mActivity.getString(R.string.select_time), bundle,
                    SelectTimeFragment::class.java
                )
            }
        }
    }

    override fun onSuccess(response: BaseResponse<BillRecordResponse>) {
        val data = response.data
        out_total_tv.text =
            mActivity.getString(R.string.out_total) + "${formatMoney(data.outTotalMoney)}"
        in_total_tv.text =
            mActivity.getString(R.string.in_total) + "${formatMoney(data.inTotalMoney)}"
        val cashLog = data.cashLogs
        currentPage = cashLog.page
        pageSize = cashLog.pageSize
        // Rounds up to whole pages. Example: total 25 and pageSize 10 give 2 + 1 = 3 pages; total
        // 20 gives 2; total 0 gives 0.
        totalPages = (cashLog.total / pageSize + if (cashLog.total % pageSize == 0) 0 else 1)
        // Page 1 replaces the list and sets the empty view. Later pages only append and leave
        // no_data_rl as it was.
        if (currentPage == 1) {
            cashLogItems.clear()
            if (cashLog.data.size <= 0) {
                no_data_rl.visibility = View.VISIBLE
            } else {
                no_data_rl.visibility = View.GONE
            }
        }
        cashLogItems.addAll(cashLog.data)
        billRecordAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenters are attached in init and detached here rather than in onDestroyView, so
        // they stay attached while the view is recreated.
        billRecordPresenter.detachView()
        billCategoryPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The bus callback touches views, so it is disposed together with the view.
        billQueryDisposable?.dispose()
    }

    override fun onError(code: Int, errorMsg: String) {
        // Rolls back the increment made in onLoadMore, so the next load-more asks for the same
        // page again. Example: loading page 3 fails, and currentPage returns to 2.
        if (currentPage > 1) currentPage--
        showToast(errorMsg)
    }

    /**
     * Declared lazy, but the init block touches both presenters, so they are created when the
     * fragment is constructed.
     */
    private val billRecordPresenter: BillRecordPresenter by lazy { BillRecordPresenter() }
    private val billCategoryPresenter: BillCategoryPresenter by lazy { BillCategoryPresenter() }
    private lateinit var billRecordAdapter: BillRecordAdapter
    private var selectedCategory: BillCategoryResponse? = null
    private var categoryCode: String? = null
    private val categories = arrayListOf<BillCategoryResponse>()
    private val cashLogItems = arrayListOf<CashLogsPlusResponse>()
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
    }
    /**
     * Both dates default to today, in the yyyy-M-d format sent to the server with no zero padding.
     */
    private var startTime: String = DateUtils.formatDate("yyyy-M-d")
    private var endTime: String = DateUtils.formatDate("yyyy-M-d")
    /**
     * currentPage is the page last requested or received. totalPages starts at 1, so a load-more
     * before the first response shows the no-more-data toast.
     */
    private var currentPage = 1
    private var pageSize = 10
    private var totalPages = 1
    private var billQueryDisposable: Disposable? = null

    /**
     * This runs after the property initializers above it, so the lazy presenters can be used here.
     */
    init {
        billRecordPresenter.attachView(this)
        billCategoryPresenter.attachView(this)
    }

    /**
     * Category errors are ignored: no toast is shown, and with a preselected code the records are
     * never auto-loaded.
     */
    override fun onBillCategoryError(code: Int, errorMsg: String) {}

    // Appends to the list without clearing it. When the extra_type argument is set, the first
    // category with that code is marked selected and shown, and the records load only now, so
    // they are those of that category. If none matches, nothing is selected.
    override fun onBillCategorySuccess(response: BaseResponse<List<BillCategoryResponse>>) {
        categories.addAll(response.data)
        if (categoryCode != null) {
            // Only the first match is used. Its hasSelect flag is set on the element kept in
            // categories.
            categories.filter { it.code == categoryCode }.takeIf { it.isNotEmpty() }?.let {
                it[0].hasSelect = true
                selectedCategory = it[0]
                if (selectedCategory != null) category_name_tv.text = selectedCategory!!.title
            }
            // This runs even when no category matched, so the records then load without a category
            // filter.
            refresh_layout.autoRefresh()
        }
    }

    override fun detachView() {}

    override fun showLoading() {
    }

    /**
     * Resets paging to page 1. finishRefresh runs straight away, without waiting for the response,
     * so the header closes before the data arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        loadBillRecords()
        refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: with currentPage 2 and totalPages 3, page 3 is requested. At page 3 the toast
        // is shown instead.
        if (currentPage < totalPages) {
            currentPage++
            loadBillRecords()
        } else {
            showToast(mActivity.getString(R.string.no_more_data))
        }
        refreshLayout.finishLoadMore()
    }

    override fun onFailure(errorMsg: String, code: Int) {
        // Same rollback as onError, so a failed load-more can be retried.
        if (currentPage > 1) currentPage--
        showToast(errorMsg)
    }

    /**
     * Sends the current filter state. page and pageSize come from the fields, which onSuccess
     * updates from the server's reply.
     */
    private fun loadBillRecords() {
        val host = PreferenceUtils
            .get(
                RedPacketApplication.context,
                "key_preference_line_on_address",
                ServerConfig.getBaseUrl()
            )
        val url = host.toString() + "api/getMyCashLogList"
        val params = HashMap<String, Serializable>()
        params.put("startTime", startTime)
        params.put("endTime", endTime)
        val code = selectedCategory?.code
        // A null or empty category code sends no cashItemCode, so all categories are returned.
        if (code != null && !TextUtils.isEmpty(code)) {
            params.put("cashItemCode", code)
        }
        params.put("page", currentPage)
        params.put("pageSize", pageSize)
        params.put("token", RedPacketApplication.context.getUserToken())
        billRecordPresenter.requestData(url, params)
    }

}
