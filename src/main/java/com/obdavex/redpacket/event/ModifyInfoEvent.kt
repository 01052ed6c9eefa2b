package com.obdavex.redpacket.event

/**
 * The member's profile was saved; the balance and profile shown elsewhere refresh.
 */
class ModifyInfoEvent : RefreshEvent()
