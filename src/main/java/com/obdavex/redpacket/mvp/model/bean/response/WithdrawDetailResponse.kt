/*
 * Carries one withdrawal's detail: holder name, bank and account, amount as text, numeric status
 * plus its display label, remark and creation time.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class WithdrawDetailResponse constructor(
        val id: Int, val orderSn: String, val memberTruename: String,
        val memberBankName: String, val memberBankAccount: String,
        val money: String, val status: Int,
        val remark: String, val createdAt: String,
        val statusTxt: String
) : Serializable
