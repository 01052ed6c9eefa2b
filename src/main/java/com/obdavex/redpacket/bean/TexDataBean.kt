/*
 * Holds a nickname, a message and an amount, with the amount kept as a String.
 */
package com.obdavex.redpacket.bean

import java.io.Serializable

data class TexDataBean(val nickname: String, val msg: String, val money: String) : Serializable
