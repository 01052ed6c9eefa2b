/*
 * User profile returned by the server, extending LitePalSupport for local storage and
 * Serializable; only isFreePay and isOpenVoice can change after construction.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import java.io.Serializable

/**
 * 用户信息-返回
 */
data class UserInfoResponse(
    val account: String,
    val truename: String,
    val nickname: String,
    val wallet: String,
    val inTotalMoney: String,
    val outTotalMoney: String,
    val parentAccount: String,
    val rank: Int,
    val childNum: Int,
    val agent: Int,
    val avatar: String,
    val sex: Int,
    val area: String,
    val telephone: String,
    val wechat: String,
    val qq: String,
    val birthday: String,
    val invitationCode: String,
    var isFreePay: Int,
    var isOpenVoice: Int,
    val smsContent: String,
    val shareContent: String,
    val invitationLink: String
) : LitePalSupport(),Serializable {

    companion object{
        /**
         * Excluded from LitePal column mapping; equals the telephone property's name, and the
         * private setter stops outside code from reassigning it.
         */
        @Column(ignore = true)
        var defaultTelephone = "telephone"
            private set
    }
}
