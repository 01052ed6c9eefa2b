package com.obdavex.redpacket.utils

import android.net.Uri
import com.obdavex.redpacket.bean.PingNetBean
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Pings a line's host with the system ping command. It blocks, so call it off the main thread.
 */
object PingNetUtil {

    /**
     * The time given to a ping that fails or prints no average, so such a line is never the
     * fastest.
     */
    private const val FAILED_PING_TIME = "99999"

    /**
     * Runs "ping -c pingCount -w timeOut host" for the host of bean.ip and returns the same bean.
     */
    fun ping(bean: PingNetBean): PingNetBean {
        bean.pingTime = FAILED_PING_TIME
        val host = Uri.parse(bean.ip).host ?: bean.ip
        try {
            val process = Runtime.getRuntime().exec(
                    arrayOf("ping", "-c", bean.pingCount.toString(), "-w", bean.timeOut.toString(), host))
            BufferedReader(InputStreamReader(process.inputStream)).useLines { lines ->
                lines.forEach { bean.resultBuffer.append(it).append("\n") }
            }
            process.waitFor()
            // The summary line, for example "rtt min/avg/max/mdev = 10.1/12.3/14.5/1.2 ms"; the
            // second number is the average.
            val average = Regex("min/avg/max\\S*\\s*=\\s*[\\d.]+/([\\d.]+)/").find(bean.resultBuffer)
            if (average != null) {
                bean.pingTime = average.groupValues[1]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bean
    }
}
