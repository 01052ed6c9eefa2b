/*
 * Wraps a payload of any type T with page, page size and total counts beside it.
 */
package com.obdavex.redpacket.mvp.model.bean.response

class CommonDataResponse<T>(val page: Int,
                            val pageSize: Int,
                            val total: Int,
                            val data:T)
