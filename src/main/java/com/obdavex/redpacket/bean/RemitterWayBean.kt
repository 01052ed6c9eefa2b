/*
 * Pairs a remitter way label with a flag saying whether it is selected.
 */
package com.obdavex.redpacket.bean

class RemitterWayBean(var hasSelect: Boolean, var remitterWay: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RemitterWayBean

        // Only remitterWay decides equality, so two entries with the same label but different
        // hasSelect compare equal.
        if (remitterWay != other.remitterWay) return false

        return true
    }

}
