/*
 * Pairs a list of ThirdPayResponse entries with a list of manual money range strings.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class ThirdPayDataResponse(val payment: ArrayList<ThirdPayResponse>, val manualMoneyRange: ArrayList<String>)
