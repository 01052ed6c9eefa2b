package com.obdavex.redpacket.event

/**
 * The member's settings were saved; the balance and profile shown elsewhere refresh.
 */
class UserInfoUpdatedEvent : RefreshEvent()
