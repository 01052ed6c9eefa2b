/*
 * Carries one row of a withdrawal list: id, order number, amount as text, creation time, and a
 * numeric status with its display label.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class WithdrawRecordResponse constructor(val id: Int, val orderSn: String, val money: String,
                                              val status: Int, val createdAt: String,
                                              val statusTxt: String
) : Serializable
