/*
 * Wraps a single url string; as a plain class, it has no generated equals or copy.
 */
package com.obdavex.redpacket.mvp.model.bean.response

class DepositResponse(val url:String)
