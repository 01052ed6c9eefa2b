package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 * Serializable, so cashLogs and each nested log entry must stay Serializable too.
 */
data class BillRecordResponse(
    val inTotalMoney: Float,
    val outTotalMoney: Float,
    val cashLogs: CashLogsResponse
) : Serializable
