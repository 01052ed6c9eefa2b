/*
 * Payee and bank details, marked Serializable so the whole object can be serialized.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

class BankCardResponse(
        val payee: String,
        val bankName: String,
        val bankAccount: String,
        val bankNetwork: String
): Serializable
