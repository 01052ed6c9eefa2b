/*
 * Holds a single url string and, unlike RoomResponse, is not Serializable.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class ServiceAddressResponse(val url: String)
