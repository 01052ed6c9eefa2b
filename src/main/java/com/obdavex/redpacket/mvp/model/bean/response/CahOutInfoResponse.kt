/*
 * Non-Serializable data holder combining Float amounts and limits, an Int isPut code,
 * UserBankResponse cards and a GoOutOrder.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class CahOutInfoResponse(
    val wallet: Float,
    val goOutMinMoney: Float,
    val goOutMaxCount: Int,
    val goOutMaxMoney: Float,
    val isPut: Int,
    val putErrorMsg: String,
    val bankCards: ArrayList<UserBankResponse>,
    val goOutOrder: GoOutOrder,
    val tips: String
)
