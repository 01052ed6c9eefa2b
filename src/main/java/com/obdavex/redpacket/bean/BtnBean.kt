/*
 * Plain holder pairing an integer icon value with a name; as it is not a data class, it has no
 * generated equals or copy.
 */
package com.obdavex.redpacket.bean

class BtnBean(val icon: Int, val name: String)
