/*
 * Holds only a token string, and is Serializable for Java object serialization.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class ResetPsdResponse(val token: String) : Serializable
