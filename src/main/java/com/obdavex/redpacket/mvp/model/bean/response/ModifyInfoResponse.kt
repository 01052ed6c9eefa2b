/*
 * Serializable holder for the single username string of a modify-info reply.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class ModifyInfoResponse(val username: String): Serializable
