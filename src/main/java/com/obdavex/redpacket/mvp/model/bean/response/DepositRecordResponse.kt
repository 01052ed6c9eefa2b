/*
 * Holds a short deposit entry: identifier, order number, amount, status code, status text and
 * creation time, all serializable.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class DepositRecordResponse(val id:Int,
                                 val orderSn: String,
                                 val money: String,
                                 val status: Int,
                                 val createdAt: String,
                                 val statusTxt: String
) : Serializable
