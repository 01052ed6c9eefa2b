/*
 * Carries the member-side and platform-side bank details for an order, plus its amount and order
 * number. money is kept as a String, and Serializable allows the whole record to be passed through
 * Java serialization.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class UnderLineVerifyResponse(
    val id: Int,
    val bankNetwork:String,     //	银行账号_Network
    val memberBankName:String,  //	会员银行_姓名
    val memberTruename:String,  //	会员银行_真实姓名
    val money:String,           //	金额
    val orderSn:String,         //	单号
    val platformBankAccount:String, //	平台银行账号
    val platformBankId:Int,     //	平台银行id
    val platformBankName:String,    //	平台银行_银行名
    val platformTruename:String,    //	平台银行_真实姓名
    val remark:String           //	订单提醒
):Serializable
