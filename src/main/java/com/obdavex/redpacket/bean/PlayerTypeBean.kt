package com.obdavex.redpacket.bean

/**
 * A choice of player type or period; startTime and hintTime are empty for player types.
 */
class PlayerTypeBean(val type: Int?, val name: String, val startTime: String, val hintTime: String, var hasSelect: Boolean = false)
