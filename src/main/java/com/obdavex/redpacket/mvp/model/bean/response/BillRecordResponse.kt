package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 * Serializable, so CashLogs and each nested log entry must stay Serializable too.
 */
data class BillRecordResponse(
    val InTotalMoney: Float,
    val OutTotalMoney: Float,
    val CashLogs: CashLogsResponse
) : Serializable
