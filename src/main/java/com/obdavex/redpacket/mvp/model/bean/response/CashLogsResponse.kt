/*
 * One page of CashLogsPlusResponse entries with Int paging counters; Serializable because
 * BillRecordResponse nests it.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class CashLogsResponse(
    val page: Int,
    val data: ArrayList<CashLogsPlusResponse>,
    val pageSize: Int,
    val total: Int
) : Serializable
