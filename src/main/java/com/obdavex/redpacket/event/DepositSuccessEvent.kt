package com.obdavex.redpacket.event

/**
 * An agent top-up went through; the balance and profile shown elsewhere refresh.
 */
class DepositSuccessEvent : RefreshEvent()
