package com.obdavex.redpacket.mvp.model.bean.response

/**
 * Not Serializable, unlike GroupResponse, so it cannot go into a Bundle as-is.
 */
data class GoOutOrder(
    val orderSn: String, // 订单编号
    val memberTruename: String, // 用户姓名
    val memberBankName: String, // 银行名称
    val memberBankAccount: String, // 银行卡号
    val money: Float, // 提现金额
    val status: Int, // 提现状态
    val createdAt: String // 创建时间
)
