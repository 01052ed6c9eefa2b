/*
 * Holds one token string and implements Serializable for Java serialization.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class AgentDepositResponse(
        val token: String
): Serializable
