/*
 * Generic server envelope holding a status code, a message and a typed payload. Checking success
 * also treats status 301 as a forced sign-out: the stored login preferences are blanked, the
 * application logs out, three LitePal tables are emptied and the login screen is opened as a new
 * task.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import com.obdavex.redpacket.RedPacketApplication
import com.obdavex.redpacket.base.BFragmentActivityWithTitle
import com.obdavex.redpacket.bean.RedPacketBean
import com.obdavex.redpacket.ui.fragment.LoginTwoFragment
import com.obdavex.redpacket.utils.*
import com.obdavex.redpacket.utils.PreferenceUtils

import android.content.Intent

import org.litepal.LitePal

class BaseResponse<T>(
        val status: Int,
        val message: String,
        val data: T) {
    fun isSuccess(): Boolean {
        // This side effect runs on every check, so calling isSuccess on a 301 response signs the
        // user out even though it only returns false.
        isTokenExpired(status)
        return status == 200
    }

    private fun isTokenExpired(status: Int): Boolean {
        if (status == 301) {
            // token 过期
            PreferenceUtils.put(RedPacketApplication.context, "key_preference_token", "")
            PreferenceUtils.put(RedPacketApplication.context, "key_preference_member_id", 0L)
            PreferenceUtils.put(RedPacketApplication.context, "key_preference_service_address", "")
            PreferenceUtils.put(RedPacketApplication.context, "key_preference_line_on_address", "")
            RedPacketApplication.logout()
            // Deletes every row of the LitePal tables for these three classes.
            LitePal.deleteAll(UserInfoResponse::class.java)
            LitePal.deleteAll(WebPageResponse::class.java)
            LitePal.deleteAll(RedPacketBean::class.java)
            RedPacketApplication.context.startActivity(BFragmentActivityWithTitle.createIntentWithFlags(RedPacketApplication.context, "", null, LoginTwoFragment::class.java, Intent.FLAG_ACTIVITY_NEW_TASK))
            return true
        }
        return false
    }
}
