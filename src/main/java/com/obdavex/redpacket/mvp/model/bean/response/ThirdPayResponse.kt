/*
 * Describes one third-party payment option and its deposit range. Only hasSelect is mutable, so
 * each instance holds its own selection state.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class ThirdPayResponse(
    var hasSelect: Boolean,
    val thirdPaymentType: String,
    val thirdPaymentCode: String,
    val thirdPaymentName: String,
    val icon     : String,     //图标
    val minSingleMoney     : Float,     //	最小存款金额
    val maxSingleMoney     : Float,     //	最大存款金额
    val title      : String      //	额度说明
): Serializable
