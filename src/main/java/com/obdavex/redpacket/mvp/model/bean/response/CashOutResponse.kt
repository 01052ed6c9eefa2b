/*
 * Plain class, neither data nor Serializable, carrying only an Int id.
 */
package com.obdavex.redpacket.mvp.model.bean.response

class CashOutResponse(
    val id: Int
)
