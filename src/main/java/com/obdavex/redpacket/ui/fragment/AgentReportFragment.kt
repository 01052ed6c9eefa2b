/*
 * Shows an agent report as four summary cards and reloads it whenever the user picks a
 * quick-filter preset or a custom start date. At construction the fragment captures the current
 * time and attaches itself to the presenter. On each load, `requestReport` builds a
 * token-and-optional-`startTime` request that the presenter sends. The result comes back through
 * `onSuccess`, which rebuilds the adapter's shared `reportItems` list. Both popups only write
 * `selectedDate` and the header labels, then call `loadData`, so the chosen start date is what
 * drives every later request.
 */
package com.obdavex.redpacket.ui.fragment

import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.adapter.AgentReportAdapter
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.bean.AgentReportBean
import com.obdavex.redpacket.bean.PlayerTypeBean
import com.obdavex.redpacket.ServerConfig
import com.obdavex.redpacket.helper.RecyclerViewDividerDecoration
import com.obdavex.redpacket.listener.OnCancelClickListener
import com.obdavex.redpacket.listener.OnDateClickListener
import com.obdavex.redpacket.listener.OnItemPopClickListener
import com.obdavex.redpacket.mvp.contract.AgentReportContract
import com.obdavex.redpacket.mvp.model.bean.response.AgentReportResponse
import com.obdavex.redpacket.mvp.model.bean.response.BaseResponse
import com.obdavex.redpacket.mvp.presenter.AgentReportPresenter
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.utils.PreferenceUtils
import com.obdavex.redpacket.view.DateRangePopupWindow
import com.obdavex.redpacket.view.PlayerTypePopupWindow
import kotlinx.android.synthetic.main.fragment_agent_report.*
import java.util.Calendar

/*
*
* 代理报表
*
*
*
* */
class AgentReportFragment : BaseFragment(), View.OnClickListener, AgentReportContract.View {
    /**
     * The presenter is created lazily but attached in `init`, so callbacks reach this fragment
     * from construction until `onDestroy` detaches it.
     */
    private val agentReportPresenter by lazy { AgentReportPresenter() }
    private val linearLayoutManager by lazy { LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false) }
    private lateinit var agentReportAdapter: AgentReportAdapter
    /**
     * Stays null until the user picks a preset or a date; while it is null or empty,
     * `requestReport` sends no `startTime` at all.
     */
    private var selectedDate: String? = null
    private val playerTypes = ArrayList<PlayerTypeBean>()
    private val reportItems = ArrayList<AgentReportBean>()
    /**
     * Seeded from the current calendar and overwritten by the date popup callback;
     * `Calendar.MONTH` counts January as 0.
     */
    private var year = Calendar.getInstance().get(Calendar.YEAR)
    private var month = Calendar.getInstance().get(Calendar.MONTH)
    private var day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    /**
     * Captured once when the fragment is constructed, so `todayDate` and the preset dates stay
     * fixed for the fragment's lifetime, even if it stays open past midnight.
     */
    private val createTime = System.currentTimeMillis()
    private val todayDate = DateUtils.formatDate("yyyy-MM-dd", createTime)

    init {
        agentReportPresenter.attachView(this)
    }

    override fun loadData() {
        requestReport()
    }

    override fun getLayoutId(): Int = R.layout.fragment_agent_report

    override fun initView(view: View) {
        // The offsets are computed as Int milliseconds before being subtracted from the Long
        // timestamp; 15 days is 1,296,000,000 ms, which is below `Int.MAX_VALUE` (2,147,483,647).
        val yesterdayDate = DateUtils.formatDate("yyyy-MM-dd", createTime - 24 * 3600 * 1000)
        val weekDate = DateUtils.formatDate("yyyy-MM-dd", createTime - 7 * 24 * 3600 * 1000)
        val fifteenDate = DateUtils.formatDate("yyyy-MM-dd", createTime - 15 * 24 * 3600 * 1000)
        // Each preset holds an id, a label, a start date sent as `startTime`, and the hint text
        // shown in the start-time field, which always ends at today.
        val today = PlayerTypeBean(0, "今日", todayDate, "${todayDate}至$todayDate")
        val yesterday = PlayerTypeBean(1, "昨日", yesterdayDate, "${yesterdayDate}至$todayDate")
        val thisWeek = PlayerTypeBean(2, "本周", weekDate, "${weekDate}至$todayDate")
        val halfMonth = PlayerTypeBean(3, "15日内", fifteenDate, "${fifteenDate}至$todayDate")
        playerTypes.add(today)
        playerTypes.add(yesterday)
        playerTypes.add(thisWeek)
        playerTypes.add(halfMonth)
        // Both headers start with placeholder text until a preset or date is chosen.
        quick_type_tv.text = mActivity.getString(R.string.quick_filter)
        start_time_tv.text = mActivity.getString(R.string.start_time)
        initRecyclerView()
        start_time_ll.setOnClickListener(this)
        quick_type_ll.setOnClickListener(this)
    }

    private fun initRecyclerView() {
        agentReportAdapter = AgentReportAdapter(mActivity, reportItems, R.layout.item_agent_report)
        bill_record_recycler_view.adapter = agentReportAdapter
        bill_record_recycler_view.layoutManager = linearLayoutManager
        bill_record_recycler_view.itemAnimator = DefaultItemAnimator()
        // The decoration is given 0, a 10dp size converted to pixels, and the common background
        // color.
        val recyclerViewDividerDecoration = RecyclerViewDividerDecoration(mActivity,
                0,
                dpToPx(mActivity, 10f), ContextCompat.getColor(mActivity, R.color.common_bg))
        bill_record_recycler_view.addItemDecoration(recyclerViewDividerDecoration)
    }

    /**
     * `view!!` throws if the framework passes null; only the two header rows are handled.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.quick_type_ll -> {
                val playerTypePopupWindow = PlayerTypePopupWindow(mActivity, playerTypes,
                        object : OnItemPopClickListener<PlayerTypeBean> {
                            // A preset replaces both labels and the start date, then reloads the
                            // report with that preset's `startTime`.
                            override fun onItemPopClick(playerTypeBean: PlayerTypeBean) {
                                quick_type_tv.text = playerTypeBean.name
                                start_time_tv.text = "${playerTypeBean.hintTime}"
                                selectedDate = playerTypeBean.startTime
                                loadData()
                            }

                        })
                // Cancelling leaves the labels and `selectedDate` unchanged, so no reload happens.
                playerTypePopupWindow.setOnCancelClickListener(object : OnCancelClickListener {
                    override fun onCancelClick() {

                    }

                })
                playerTypePopupWindow.showAsDropDown(quick_type_ll)
            }
            R.id.start_time_ll -> {
                val dateRangePopupWindow = DateRangePopupWindow(mActivity, onDateClickListener = object : OnDateClickListener {
                    // The qualified `this@AgentReportFragment` is needed because the callback
                    // parameters shadow the fragment's fields.
                    override fun onDateClick(year: Int, month: Int, day: Int) {
                        this@AgentReportFragment.year = year
                        this@AgentReportFragment.month = month
                        this@AgentReportFragment.day = day
                        // Values are zero-padded to two digits; for example, 3 becomes "03", while
                        // 12 stays "12", giving a date such as "2020-03-05".
                        val monthStr = if (month.toString().length == 1) "0$month" else month
                        val dayStr = if (day.toString().length == 1) "0$day" else day
                        selectedDate = "$year-$monthStr-$dayStr"
                        start_time_tv.text = "$selectedDate" + "至" + "$todayDate"
                        // A custom date replaces any preset, so the quick-filter label goes back
                        // to its placeholder.
                        quick_type_tv.text = mActivity.getString(R.string.quick_filter)
                        loadData()
                    }

                })
                dateRangePopupWindow.setOnCancelClickListener(object : OnCancelClickListener {
                    override fun onCancelClick() {

                    }

                })
                // Both popups are anchored below the quick-filter row.
                dateRangePopupWindow.showAsDropDown(quick_type_ll)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agentReportPresenter.detachView()
    }

    override fun showLoading() {

    }

    /**
     * Failures are only shown as a toast; the previously shown cards remain in place.
     */
    override fun onFailure(errorMsg: String, code: Int) {
        showToast(errorMsg)
    }

    /**
     * The list is cleared first, so each successful load replaces the four cards instead of
     * appending to them.
     */
    override fun onSuccess(baseResponse: BaseResponse<AgentReportResponse>) {
        reportItems.clear()
        baseResponse.data.let {
            // Paired fields are joined with a slash; for example, an amount of 50 and a count of 2
            // render as "50/2".
            val appActivityItem = AgentReportBean("APP活跃度", "新注册人数", "${it.newMember}",
                    "总注册人数", "${it.regMember}", "首充金额/笔数", "${it.oneCharge}/${it.oneCount}",
                    "二充金额/笔数", "${it.twoCharge}/${it.twoCount}")
            val depositItem = AgentReportBean("充值与提现", "充值金额", "${it.recharge}",
                    "提现总额", "${it.withdraw}", "起始余额", "0.00", "截至余额", "0.00")
            val packetItem = AgentReportBean("发包与抢包", "发包金额/个数", "${it.hairOut}/${it.hairCount}",
                    "抢包金额/个数", "${it.grabIn}/${it.grabCount}", "发包人数", "0",
                    "抢包人数", "0")
            val bonusItem = AgentReportBean("奖金与佣金", "流水佣金分成", "${it.profit}",
                    "敬请期待", "", "首充用户奖金", "${it.oneChargeBonus}",
                    "二充用户奖金", "${it.twoChargeBonus}")
            reportItems.add(appActivityItem)
            reportItems.add(depositItem)
            reportItems.add(packetItem)
            reportItems.add(bonusItem)
            // The adapter shares the `reportItems` instance, so one full refresh after all four
            // cards are added is enough.
            agentReportAdapter.notifyDataSetChanged()
        }
    }

    override fun onError(code: Int, errorMsg: String) {

    }

    override fun detachView() {

    }

    private fun requestReport() {
        // The token is always sent, and `startTime` is sent only once a date has been chosen, so
        // the first load omits it.
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(selectedDate)) map["startTime"] = "$selectedDate"
        map["token"] = RedPacketApplication.context.getUserToken()
        // The stored line address wins over ServerConfig.getBaseUrl(). The path is appended directly,
        // so the base must end with "/".
        val baseUrl = PreferenceUtils.get(RedPacketApplication.context,
                "key_preference_line_on_address", ServerConfig.getBaseUrl()).toString()
        val url = "$baseUrl" + "api/agent/report"
        agentReportPresenter.requestData(url, map)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
