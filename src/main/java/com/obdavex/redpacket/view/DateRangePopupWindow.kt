/*
 * Lets the user pick a year, month and day on three wheels and returns the date only if it passes
 * two checks. The constructor inflates the layout, looks up the wheels and fills them in
 * initWheels. Wheel listeners keep the year, month and day fields in step with the wheels.
 * Changing the year or month rebuilds the day wheel from that month's length. Confirm parses the
 * fields into a date, rejects future dates and dates more than 30 days off by DateUtils, then
 * calls onDateClickListener and dismisses. Cancel notifies the optional cancel listener and
 * dismisses.
 */
package com.obdavex.redpacket.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast
import com.obdavex.redpacket.R
import com.obdavex.redpacket.listener.OnCancelClickListener
import com.obdavex.redpacket.listener.OnDateClickListener
import com.obdavex.redpacket.utils.DateUtils
import com.obdavex.redpacket.view.wheelview.OnWheelChangedListener
import com.obdavex.redpacket.view.wheelview.Wheel3DView
import com.obdavex.redpacket.view.wheelview.WheelView
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Month and day are 1-based. The year must fall within 2019..the current year and the day within the chosen
 * month's length.
 */
class DateRangePopupWindow(private val mContext: Context, var year: Int = 2019, var month: Int = 1, var day:Int = 1, val onDateClickListener: OnDateClickListener) : PopupWindow() {

    private lateinit var wheelYear: Wheel3DView
    private lateinit var wheelMonth: Wheel3DView
    private lateinit var wheelDay: Wheel3DView

    /**
     * Optional; cancel still dismisses when no listener was set.
     */
    private var onCancelClickListener: OnCancelClickListener? = null

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_date_pop_window, null)
        isOutsideTouchable = true;
        contentView = view

        this.width = LinearLayout.LayoutParams.MATCH_PARENT
        this.height = LinearLayout.LayoutParams.WRAP_CONTENT

        this.isFocusable = true
        this.animationStyle = R.style.pop_bill_category
        this.setBackgroundDrawable(BitmapDrawable())

        wheelYear = view.findViewById(R.id.wv_year)
        wheelMonth = view.findViewById(R.id.wv_month)
        wheelDay = view.findViewById(R.id.wv_day)

        // Must follow the findViewById calls above, because initWheels reads all three lateinit
        // wheel fields.
        initWheels()


        view.findViewById<View>(R.id.cancel_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onCancelClickListener?.onCancelClick()
                dismiss()
            }
        })

        view.findViewById<View>(R.id.sure_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val sdf = SimpleDateFormat("yyyy-MM-dd")

                val now = Calendar.getInstance()
                // Today is rebuilt from its date fields and parsed, which drops the time of day so
                // it compares cleanly with the midnight-based chosenDate. Calendar.MONTH is 0-based,
                // hence the +1. For example, the 5th of March 2024 becomes "2024-3-5".
                var today = sdf.parse("${now.get(Calendar.YEAR)}-${now.get(Calendar.MONTH) + 1}-${now.get(Calendar.DAY_OF_MONTH)}")

                // Built from the 1-based fields with no time part, e.g. 2024, 3, 6 gives
                // "2024-3-6" at midnight.
                val chosenDate = sdf.parse("$year-$month-$day")

                // A later date is refused. For example, today 2024-3-5 against chosen 2024-3-6
                // shows the toast and keeps the popup open.
                if(today.time < chosenDate.time){
                    Toast.makeText(mContext,"不能超过当前时间",Toast.LENGTH_SHORT).show()
                    return
                } else if(DateUtils.daysBetween(today,chosenDate) > 30){
                    Toast.makeText(mContext,"只能查询一个月内",Toast.LENGTH_SHORT).show()
                    return
                }

                // Runs only after both checks pass, and the popup closes only on this path or
                // cancel.
                onDateClickListener?.onDateClick(year, month, day)
                dismiss()
            }
        })
    }

    /**
     * 初始化日期对话框的日期数据和滚动监听
     */
    private fun initWheels() {
        // One entry per year from 2019 to the current year, e.g. "2019年", "2020年". That is why the
        // index is year - 2019.
        wheelYear.setEntries((2019..Calendar.getInstance().get(Calendar.YEAR)).map { "${it}年" })
        wheelMonth.setEntries(listOf<String>("01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"))

        wheelYear.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(view: WheelView?, oldIndex: Int, newIndex: Int) {
                val year = wheelYear.getItem(newIndex)
                // 去掉末尾的单位字符后转成数字
                this@DateRangePopupWindow.year = year.substring(0, year.length - 1).toInt()
                updateDayEntries()
            }
        })

        wheelMonth.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheel: WheelView, oldIndex: Int, newIndex: Int) {
                val month = wheelMonth.getItem(newIndex)
                // The unit character is dropped, e.g. "03月" becomes "03", which is 3, keeping the
                // month 1-based.
                this@DateRangePopupWindow.month = month.substring(0, month.length - 1).toInt()
                // A new month can change the day count, e.g. moving to February shortens the day
                // wheel.
                updateDayEntries()
            }
        })

        wheelDay.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheel: WheelView, oldIndex: Int, newIndex: Int) {
                val day = wheelDay.getItem(newIndex)
                // The day wheel only updates the field, since day changes never affect the other
                // wheels.
                this@DateRangePopupWindow.day = day.substring(0, day.length - 1).toInt()
            }
        })

        // Must come before the day index is set, so the day wheel already holds entries that index
        // day - 1 can point into.
        updateDayEntries()

        // Maps the fields to wheel indexes, e.g. year 2021 gives index 2, month 3 gives index 2
        // and day 5 gives index 4.
        wheelYear.setCurrentIndex(year - 2019, true)
        wheelMonth.setCurrentIndex(month - 1, true)
        wheelDay.setCurrentIndex(day - 1, true)
    }

    /**
     * 根据年份和月份设置日的列表，主要是天数
     */
    private fun updateDayEntries() {
        val cal = Calendar.getInstance()
        // 先置为1号，避免当前日期超出目标月份天数时滚到下个月
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.YEAR, year)
        // Calendar.MONTH is 0-based, so month 2 sets 1. For 2024 the actual maximum is then 29,
        // and for 2023 it is 28.
        cal.set(Calendar.MONTH, month - 1)
        val maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        when (maxDayOfMonth) {
            31 -> {
                wheelDay.setEntries(listOf<String>("01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日"))
            }
            30 -> {
                wheelDay.setEntries(listOf<String>("01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日"))
            }
            29 -> {
                wheelDay.setEntries(listOf<String>("01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日"))
            }
            28 -> {
                wheelDay.setEntries(listOf<String>("01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日"))
            }
            else -> {
                wheelDay.setEntries(listOf<String>("01日", "02日", "03日", "04日", "05日", "06日", "07日", "08日", "09日", "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日", "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日"))
            }
        }
    }

    /**
     * Only the cancel path reads this listener, and it replaces any earlier one.
     */
    fun setOnCancelClickListener(onCancelClickListener: OnCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener
    }

}
