/*
 * A money amount held as text, with a mutable selection flag.
 */
package com.obdavex.redpacket.bean

class FixedMoneyBean(var hasSelect: Boolean, var money: String)
