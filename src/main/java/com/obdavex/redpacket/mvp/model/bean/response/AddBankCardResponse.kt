/*
 * Holds the single integer id that this response returns.
 */
package com.obdavex.redpacket.mvp.model.bean.response

class AddBankCardResponse(
        val id: Int
)
