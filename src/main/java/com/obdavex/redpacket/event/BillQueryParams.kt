/*
 * Carries a bill query's start time, end time and category. Each is set once in the constructor
 * and cannot change later. The two times are plain strings, and the category may be null.
 */
package com.obdavex.redpacket.event

import com.obdavex.redpacket.mvp.model.bean.response.BillCategoryResponse

class BillQueryParams {

    val startTime: String;

    val endTime: String;

    val category: BillCategoryResponse?;

    constructor(startTime: String, endTime: String, category: BillCategoryResponse?) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.category = category;
    }

}
