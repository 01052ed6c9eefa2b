/*
 * Serializable entry held in CashLogsResponse.data; it must stay Serializable so a
 * BillRecordResponse holding these logs can be serialized.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class CashLogsPlusResponse(
    val account: String,
    val sn: String,
    val cashItemCode: String,
    val cashItemTitle: String,
    val itemType: Int,
    val beforeMoney: Float,
    val money: Float,
    val status: Int,
    val remark: String,
    val createdAt: String,
    val icon: String
) : Serializable
