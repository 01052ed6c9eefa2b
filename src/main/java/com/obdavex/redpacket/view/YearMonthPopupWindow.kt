/*
 * Lets the user pick a year and month on two wheels and returns them with the day fixed at 1. The
 * constructor inflates the layout, looks up the wheels and fills them in initWheels. Wheel
 * listeners keep the year and month fields in step with the selection. Confirm passes the fields
 * straight to onDateClickListener without checking the date, then dismisses. Cancel notifies the
 * optional cancel listener and dismisses.
 */
package com.obdavex.redpacket.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.obdavex.redpacket.R
import com.obdavex.redpacket.listener.OnCancelClickListener
import com.obdavex.redpacket.listener.OnDateClickListener
import com.obdavex.redpacket.view.wheelview.OnWheelChangedListener
import com.obdavex.redpacket.view.wheelview.Wheel3DView
import com.obdavex.redpacket.view.wheelview.WheelView
import java.util.Calendar

/**
 * Month is 1-based. The year must fall within 2019..the current year, the range of the year wheel's entries.
 */
class YearMonthPopupWindow(private val mContext: Context, var year: Int = 2019, var month: Int = 1, val onDateClickListener: OnDateClickListener) : PopupWindow() {

    private lateinit var wheelYear: Wheel3DView
    private lateinit var wheelMonth: Wheel3DView

    private var onCancelClickListener: OnCancelClickListener? = null

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_date_plus_pop_window, null)
        isOutsideTouchable = true;
        contentView = view

        this.width = LinearLayout.LayoutParams.MATCH_PARENT
        this.height = LinearLayout.LayoutParams.WRAP_CONTENT

        this.isFocusable = true
        this.animationStyle = R.style.pop_bill_category
        this.setBackgroundDrawable(BitmapDrawable())

        wheelYear = view.findViewById(R.id.wv_year)
        wheelMonth = view.findViewById(R.id.wv_month)

        // Must follow the findViewById calls above, because initWheels reads both lateinit wheel
        // fields.
        initWheels()


        view.findViewById<View>(R.id.cancel_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onCancelClickListener?.onCancelClick()
                dismiss()
            }
        })

        view.findViewById<View>(R.id.sure_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The day is always 1, so a pick of 2021 and 03月 reaches the listener as 2021, 3,
                // 1.
                onDateClickListener?.onDateClick(year, month, 1)
                dismiss()
            }
        })
    }

    private fun initWheels() {
        // Entries run from 2019 to the current year, so a year's index is year - 2019.
        wheelYear.setEntries((2019..Calendar.getInstance().get(Calendar.YEAR)).map { "${it}年" })
        wheelMonth.setEntries(listOf<String>("01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月", "09月", "10月", "11月", "12月"))

        wheelYear.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(view: WheelView?, oldIndex: Int, newIndex: Int) {
                val year = wheelYear.getItem(newIndex)
                // 去掉末尾的单位字符后转成数字
                this@YearMonthPopupWindow.year = year.substring(0, year.length - 1).toInt()
            }
        })

        wheelMonth.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onChanged(wheel: WheelView, oldIndex: Int, newIndex: Int) {
                val month = wheelMonth.getItem(newIndex)
                // The unit character is dropped, e.g. "11月" becomes 11. Unlike the day-level
                // picker, no day list needs rebuilding here.
                this@YearMonthPopupWindow.month = month.substring(0, month.length - 1).toInt()
            }
        })

        // Positions the wheels on the constructor values, e.g. year 2020 and month 12 give indexes
        // 1 and 11.
        wheelYear.setCurrentIndex(year - 2019, true)
        wheelMonth.setCurrentIndex(month - 1, true)

    }

    /**
     * Only the cancel path reads this listener, and it replaces any earlier one.
     */
    fun setOnCancelClickListener(onCancelClickListener: OnCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener
    }

}
