/*
 * Pairs an Int minesNum with a mutable hasSelect selection flag.
 */
package com.obdavex.redpacket.bean

class MinesBean(var hasSelect: Boolean, var minesNum: Int)
