package com.obdavex.redpacket.event

/**
 * A withdrawal was sent; the balance and profile shown elsewhere refresh.
 */
class CashOutEvent : RefreshEvent()
