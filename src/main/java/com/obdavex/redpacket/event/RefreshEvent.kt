package com.obdavex.redpacket.event

/**
 * Asks the screens that show the member's data to load it again.
 */
open class RefreshEvent
