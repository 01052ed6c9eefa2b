/*
 * Wraps a single sn string value in an immutable data class.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class SendRedPacketResponse(val sn: String)
