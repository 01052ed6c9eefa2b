/*
 * Member and count fields are Int, while every other figure stays a String, so callers must parse
 * those values before doing any arithmetic.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class AgentReportResponse(
        val newMember: Int,
        val regMember: Int,
        val oneCharge: String,
        val oneCount: Int,
        val twoCharge: String,
        val twoCount: Int,
        val recharge: String,
        val withdraw: String,
        val hairOut: String,
        val hairCount: Int,
        val grabIn: String,
        val grabCount: Int,
        val oneChargeBonus: String,
        val twoChargeBonus: String,
        val profit: String
)
