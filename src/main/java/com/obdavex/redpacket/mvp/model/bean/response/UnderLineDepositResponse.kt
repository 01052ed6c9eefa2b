/*
 * A plain class, so instances compare by reference. createdAt stays an unparsed String.
 */
package com.obdavex.redpacket.mvp.model.bean.response

class UnderLineDepositResponse(
    val id: Int,
    val sn: String,
    val createdAt: String
)
