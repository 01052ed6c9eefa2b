/*
 * Serializable category entry; only hasSelect is a var, so it can change after construction.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class BillCategoryResponse(
    var hasSelect: Boolean,
    val code: String,
    val title: String,
    val itemType: String,
    val icon: String
) : Serializable
