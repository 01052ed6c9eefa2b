/*
 * Lets the user pick a start and end date on three wheels (year, month, day), then checks the
 * range and sends it as a bill query. Both dates are kept as "yyyy-M-d" strings in
 * companion-object fields, so they are shared by every instance of the fragment and outlive any
 * single one. The isStartSelected flag decides which of the two dates the wheel callbacks write
 * into. Tapping the start or end row sets that flag and recolors the rows. The title bar's right
 * button checks the range, finishes the activity and posts BillQueryParams over RxBus.
 */
package com.obdavex.redpacket.ui.fragment

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import com.obdavex.redpacket.R
import com.obdavex.redpacket.base.BaseFragment
import com.obdavex.redpacket.event.BillQueryParams
import com.obdavex.redpacket.helper.RxBus
import com.obdavex.redpacket.mvp.model.bean.response.BillCategoryResponse
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.view.wheelview.OnWheelChangedListener
import com.obdavex.redpacket.view.wheelview.WheelView
import kotlinx.android.synthetic.main.fragment_select_time.*
import java.text.SimpleDateFormat
import java.util.Calendar

class SelectTimeFragment : BaseFragment(),View.OnClickListener {


    /**
     * Every field starts from today's date, and year, month and day are parsed from the
     * dash-separated segments of startDate. Because these fields live in the companion object,
     * values left by an earlier instance stay in place when a new one starts.
     */
    companion object {
        private var startDate = DateUtils.formatDate("yyyy-M-d")
        private var endDate = DateUtils.formatDate("yyyy-M-d")
        private var year = startDate.split("-")[0].toInt()
        private var month = startDate.split("-")[1].toInt()
        private var day = startDate.split("-")[2].toInt()
        private var isStartSelected = true
        private var billCategory : BillCategoryResponse? = null
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_time

    override fun initView(view: View) {

        // Arguments override the dates only when they are present, and the default passed to
        // getString keeps the previous value when a key is missing. year, month and day are
        // re-parsed from startDate because the start side is the one selected first.
        arguments?.let {
            startDate = it.getString("extra_start_time",startDate)
            endDate = it.getString("extra_end_time",endDate)
            billCategory = it.getSerializable("extra_bean") as BillCategoryResponse?
            year = startDate.split("-")[0].toInt()
            month = startDate.split("-")[1].toInt()
            day = startDate.split("-")[2].toInt()
        }


        if (titleBar!= null){
            titleBar?.setRightBtnVisibility(View.VISIBLE)
            titleBar?.setRightBtnTextSize(TypedValue.COMPLEX_UNIT_SP, 15)
            titleBar?.setRightBtnText(mActivity.getString(R.string.complete))
            // Returns early if either text view is empty. Both strings are parsed with the same
            // pattern refreshDate writes, so "2021-3-5" parses cleanly. The posted event carries
            // the displayed strings and billCategory, which may be null.
            titleBar?.setRightClickListener(View.OnClickListener {

                val startDateStr = start_time_tv.text.toString()
                val endDateStr = end_time_tv.text.toString()

                if (TextUtils.isEmpty(startDateStr))return@OnClickListener

                if (TextUtils.isEmpty(endDateStr))return@OnClickListener

                val dateFormat = SimpleDateFormat("yyyy-M-d")
                val startDate = dateFormat.parse(startDateStr)
                val endDate =  dateFormat.parse(endDateStr)
                if (startDate.time > endDate.time) {
                    showToast(mActivity.getString(R.string.start_greater_end))
                    return@OnClickListener
                }

                // Rejects ranges where DateUtils.daysBetween reports more than 30 days, with a
                // toast saying queries are limited to one month.
                if (DateUtils.daysBetween(startDate,endDate) > 30){
                    showToast("只能查询一个月内")
                    return@OnClickListener
                }
                mActivity.finish()

                RxBus.INSTANCE
                    .post(BillQueryParams(startDateStr,endDateStr,billCategory))
            })
        }
        start_time_ll.setOnClickListener(this)
        end_time_ll.setOnClickListener(this)
        delete_iv.setOnClickListener(this)

        // Resets the flag on every view setup, since the shared companion value may still be false
        // from a previous instance.
        isStartSelected = true

        start_time_tv.text = startDate
        end_time_tv.text = endDate

        initWheels()
    }

    /**
     * Each wheel label ends in a one-character unit suffix, so the listeners drop the last
     * character and parse the rest.
     */
    private fun initWheels(){
        // Only the years 2019 to the current year can be picked, and index 0 is 2019.
        val yearLabels = (2019..Calendar.getInstance().get(Calendar.YEAR)).map { "${it}年" }
        val monthLabels = listOf("01月","02月","03月","04月","05月","06月","07月","08月","09月","10月","11月","12月")

        wv_year.setEntries(yearLabels)
        wv_month.setEntries(monthLabels)

        wv_year.setOnWheelChangedListener(object : OnWheelChangedListener{
            override fun onChanged(wv: WheelView?, oldIndex: Int, newIndex: Int) {
                val str = wv_year.getItem(newIndex) as String
                // For example, "2021年" becomes 2021.
                year = str.substring(0,str.length -1).toInt()
               // Changing the year or the month rebuilds the day list, because February's length
               // depends on the year and every month's length depends on the month. The day
               // listener only calls refreshDate.
               refreshDays()
                refreshDate()
            }
        })

        wv_month.setOnWheelChangedListener(object : OnWheelChangedListener{
            override fun onChanged(wheel: WheelView, oldIndex: Int, newIndex: Int) {
                val str = wv_month.getItem(newIndex) as String
                month = str.substring(0,str.length -1).toInt()
                refreshDays()
                refreshDate()
            }
        })

        wv_day.setOnWheelChangedListener(object : OnWheelChangedListener{
            override fun onChanged(wheel: WheelView, oldIndex: Int, newIndex: Int) {
                val str = wv_day.getItem(newIndex) as String
                day = str.substring(0,str.length -1).toInt()
                refreshDate()
            }
        })


        // Fills the day wheel using the companion year and month, which at this point come from
        // startDate.
        refreshDays()


    }

    // Fills the day wheel with the days of the selected year and month
    private fun refreshDays(){
        val calendar = Calendar.getInstance()
        // Day 1 keeps the calendar from rolling into the next month
        calendar.set(Calendar.DAY_OF_MONTH,1)
        calendar.set(Calendar.YEAR,year)
        calendar.set(Calendar.MONTH,month - 1)

        // getActualMaximum returns the length of the selected month. For example, year 2020 with
        // month 2 gives 29 entries.
        when(calendar.getActualMaximum(Calendar.DAY_OF_MONTH)){
            28 -> {
                wv_day.setEntries(listOf("01日","02日","03日","04日","05日","06日","07日","08日","09日","10日","11日","12日","13日","14日","15日","16日","17日","18日","19日","20日","21日","22日","23日","24日","25日","26日","27日","28日"))
            }

            29 -> {
                wv_day.setEntries(listOf("01日","02日","03日","04日","05日","06日","07日","08日","09日","10日","11日","12日","13日","14日","15日","16日","17日","18日","19日","20日","21日","22日","23日","24日","25日","26日","27日","28日","29日"))

            }

            30 -> {
                wv_day.setEntries(listOf("01日","02日","03日","04日","05日","06日","07日","08日","09日","10日","11日","12日","13日","14日","15日","16日","17日","18日","19日","20日","21日","22日","23日","24日","25日","26日","27日","28日","29日","30日"))

            }

            31 ->{
                wv_day.setEntries(listOf("01日","02日","03日","04日","05日","06日","07日","08日","09日","10日","11日","12日","13日","14日","15日","16日","17日","18日","19日","20日","21日","22日","23日","24日","25日","26日","27日","28日","29日","30日","31日"))
            }

            else -> {
                wv_day.setEntries(listOf("01日","02日","03日","04日","05日","06日","07日","08日","09日","10日","11日","12日","13日","14日","15日","16日","17日","18日","19日","20日","21日","22日","23日","24日","25日","26日","27日","28日","29日","30日","31日"))
            }
        }

    }

    /**
     * Reads the wheels' current labels rather than the companion fields. The local vals shadow the
     * companion year, month and day. Parsing drops zero padding, so "03月" becomes 3 and the stored
     * string looks like "2021-3-5", which matches the "yyyy-M-d" pattern.
     */
    private fun refreshDate(){
        val yearStr = wv_year.currentItem
        val year = yearStr.substring(0,yearStr.length -1).toInt()
        val monthStr = wv_month.currentItem
        val month = monthStr.substring(0,monthStr.length -1).toInt()
        val dayStr = wv_day.currentItem
        val day = dayStr.substring(0,dayStr.length -1).toInt()

        if (isStartSelected) {
            startDate = "$year-$month-$day"

            start_time_tv.text = startDate
        } else {
            endDate = "$year-$month-$day"

            end_time_tv.text = endDate
        }
    }

    override fun loadData() {
    }

    override fun onClick(v: View?) {
        // A null view would throw here, because v is force-unwrapped.
        when(v!!.id){
            R.id.start_time_ll->{

                isStartSelected = true

                start_time_tv.setTextColor(resources.getColor(R.color.btn_gradient_start))
                start_time_hint_view.setBackgroundColor(resources.getColor(R.color.btn_gradient_start))
                end_time_tv.setTextColor(resources.getColor(R.color.text_hint))
                end_time_hint_view.setBackgroundColor(resources.getColor(R.color.text_hint))


                 year = startDate.split("-")[0].toInt()
                 month = startDate.split("-")[1].toInt()
                 day = startDate.split("-")[2].toInt()

                // Wheel indices are zero-based. The year index is offset by 2019, which matches
                // yearLabels, where index 0 is 2019. For example, 2021-3-5 gives indices 2, 2 and
                // 4.
                wv_year.setCurrentIndex(year - 2019,true)
                wv_month.setCurrentIndex(month - 1,true)
                wv_day.setCurrentIndex(day - 1,true)

            }

            // Switches to editing the end date and loads its parts into the companion fields.
            R.id.end_time_ll -> {
                isStartSelected = false
                start_time_tv.setTextColor(resources.getColor(R.color.text_hint))
                start_time_hint_view.setBackgroundColor(resources.getColor(R.color.text_hint))
                end_time_tv.setTextColor(resources.getColor(R.color.btn_gradient_start))
                end_time_hint_view.setBackgroundColor(resources.getColor(R.color.btn_gradient_start))

                 year = endDate.split("-")[0].toInt()
                 month = endDate.split("-")[1].toInt()
                 day = endDate.split("-")[2].toInt()
            }

            // Restores the active side's text view from its stored string, then moves the wheels
            // back to that date using the same index arithmetic as the start row.
            R.id.delete_iv -> {

                if (isStartSelected) {
                    start_time_tv.text = startDate
                     year = startDate.split("-")[0].toInt()
                     month = startDate.split("-")[1].toInt()
                     day = startDate.split("-")[2].toInt()
                } else {
                    end_time_tv.text = endDate
                    year = endDate.split("-")[0].toInt()
                    month = endDate.split("-")[1].toInt()
                    day = endDate.split("-")[2].toInt()
                }

                wv_year.setCurrentIndex(year - 2019,true)
                wv_month.setCurrentIndex(month - 1,true)
                wv_day.setCurrentIndex(day - 1,true)
            }
        }

    }
}
