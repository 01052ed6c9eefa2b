/*
 * Carries one BankCardBean, assigned once in the constructor and read-only afterwards.
 */
package com.obdavex.redpacket.event

import com.obdavex.redpacket.bean.BankCardBean

class BankCardParams {

    val bankCard: BankCardBean;

    constructor(bankCard: BankCardBean){
        this.bankCard = bankCard;
    }

}
