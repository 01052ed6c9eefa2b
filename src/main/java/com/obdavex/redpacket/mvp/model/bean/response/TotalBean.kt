/*
 * Immutable holder of four Int counts, with value-based equality from the data class.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class TotalBean(
    val agent: Int,
    val member: Int,
    val directAgent: Int,
    val directMember: Int
)
