/*
 * Maps an elapsed tick count to seconds left out of 60: 0 gives 60, 59 gives 1.
 */
package com.obdavex.redpacket.ui.fragment

import io.reactivex.functions.Function

object CountdownMapper : Function<Long, Long> {
    override fun apply(t: Long): Long {
        return 60 - t
    }
}
