/*
 * Carries a wallet amount with minimum and maximum money bounds.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class AgentDepositBeforeInfoResponse(
        val wallet: Float,
        val minMoney: Float,
        val maxMoney: Float
)
