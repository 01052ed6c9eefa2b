package com.obdavex.redpacket.mvp.model.bean.response

/**
 * isDefault is an Int, not Boolean; memberId is a String.
 */
class UserBankResponse(
    val id: Int,                 //	银行卡ID
    val memberId: String,        //	会员ID
    val truename: String,            //	真实姓名
    val bankName: String,            //	银行名称
    val bankAccount: String,     //	银行账号
    val bankNetwork: String,     //	网点名称
    val isDefault: Int           //	是否默认
)
