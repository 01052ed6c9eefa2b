/*
 * Pairs a TotalBean with a CommonDataResponse wrapping an ArrayList of NextPlayerBean entries.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class NextPlayerResponse(
    val total: TotalBean,
    val list: CommonDataResponse<ArrayList<NextPlayerBean>>
)
