/*
 * Immutable record of a card's owner, number, issuing bank and that bank's address.
 */
package com.obdavex.redpacket.bean

data class BankCardBean(
        val cardOwner: String,
        val cardNumber: String,
        val openedBank: String,
        val openedBankAddress: String
)
