/*
 * Describes one deposit in full, holding the member's bank fields next to the platform's bank
 * fields, and can be written by Java serialization.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 * money is a String, so arithmetic needs parsing first; status is a numeric code while statusTxt
 * carries text beside it, and nothing here keeps the two consistent.
 */
data class DepositDetailResponse(val id:Int,
                                 val orderSn: String,
                                 val memberTruename: String,
                                 val memberBankName: String,
                                 val memberBankAccount: String,
                                 val platformTruename: String,
                                 val platformBankId: Int,
                                 val platformBankAccount: String,
                                 val platformBankName: String,
                                 val money: String,
                                 val status: Int,
                                 val remark: String,
                                 val createdAt: String,
                                 val statusTxt: String
) : Serializable
