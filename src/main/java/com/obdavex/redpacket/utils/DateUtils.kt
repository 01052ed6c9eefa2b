/*
 * Static helpers in the DateFormatter companion: the app version name, checks for mobile numbers
 * and member accounts, date formatting and parsing in the default locale and time zone, and
 * counting the calendar days between two dates. ContactSmsHelper uses isMobileNumber to filter
 * contacts.
 */
package com.obdavex.redpacket.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateUtils {

    companion object DateFormatter {

        /**
         * 获取当前应用版本号
         */
        fun getVersionName(context: Context): String {
            var strVersionName: String
            try {
                strVersionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                strVersionName = ""
            }

            return strVersionName
        }

        /**
         * 判断是否是手机号码
         */
        fun isMobileNumber(mobileNum: String): Boolean {
            if (TextUtils.isEmpty(mobileNum)) {
                return false
            } else {
                return mobileNum.matches(Regex("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$"))
            }
        }

        /**
         * 判断是否是有效的会员账号
         */
        fun isValidAccount(account: String): Boolean {
            // The member account rules used elsewhere: letters and digits only (AccountKeyListener)
            // and 6 to 16 characters (LoginTwoFragment), so an 11-digit phone number passes too.
            return account.matches(Regex("^[0-9A-Za-z]{6,16}$"))
        }

        /**
         * 时间格式化字符串
         *
         * @param format 格式
         * @param time   时间数值 1480138286000形式
         */
        fun formatDate(format: String = "yyyy-MM-dd HH:mm:ss", time: Long = System.currentTimeMillis()) =
            SimpleDateFormat(format).format(Date(time))

        /**
         * 时间字符串转Time数值
         *
         * @param format 格式
         */
        fun parseTime(date: String, format: String = "yyyy-MM-dd HH:mm:ss") =
            SimpleDateFormat(format).parse(date).time

        /**
         * 返回两个时间之间的天数
         */
        fun daysBetween(beginDate: Date, endDate: Date): Long {
            val fromCalendar = Calendar.getInstance()
            fromCalendar.time = beginDate
            // 起始时间
            fromCalendar.set(
                Calendar.HOUR_OF_DAY,
                fromCalendar.getMinimum(Calendar.HOUR_OF_DAY)
            )
            fromCalendar.set(Calendar.MINUTE, fromCalendar.getMinimum(Calendar.MINUTE))
            fromCalendar.set(Calendar.SECOND, fromCalendar.getMinimum(Calendar.SECOND))
            fromCalendar.set(Calendar.MILLISECOND, fromCalendar.getMinimum(Calendar.MILLISECOND))
            // 终止时间
            val toCalendar = Calendar.getInstance()
            toCalendar.time = endDate
            toCalendar.set(Calendar.HOUR_OF_DAY, fromCalendar.getMinimum(Calendar.HOUR_OF_DAY))
            toCalendar.set(Calendar.MINUTE, fromCalendar.getMinimum(Calendar.MINUTE))
            toCalendar.set(Calendar.SECOND, fromCalendar.getMinimum(Calendar.SECOND))
            toCalendar.set(Calendar.MILLISECOND, fromCalendar.getMinimum(Calendar.MILLISECOND))
            // Rounded division by 86,400,000 ms: Jan 1 23:59 to Jan 3 00:01 gives 2. A span
            // holding a 23- or 25-hour day gives the same count.
            return Math.abs(Math.round((toCalendar.time.time - fromCalendar.time.time) / (1000.0 * 60 * 60 * 24)))
        }
    }
}
