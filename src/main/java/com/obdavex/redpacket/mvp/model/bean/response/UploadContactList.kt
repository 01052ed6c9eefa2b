/*
 * Wraps a single telephone string, with value equality and copy() from the data class.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class UploadContactList(
    val telephone: String
)
