/*
 * Holds a single integer id, the only payload of this response.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class ApplyAgentResponse(
        val id: Int
)
