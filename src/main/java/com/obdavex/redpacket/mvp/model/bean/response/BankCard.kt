/*
 * One bank card record, where isDefault is an Int flag rather than a Boolean.
 */
package com.obdavex.redpacket.mvp.model.bean.response

class BankCard(
    val id: Int,
    val truename: String,
    val bankName: String,
    val bankAccount: String,
    val bankNetwork: String,
    val isDefault: Int
)
