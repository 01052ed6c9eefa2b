/*
 * Holds one help-center entry; as a plain class it gets no generated equals or copy, and all three
 * properties are mutable.
 */
package com.obdavex.redpacket.mvp.model.bean.response

class HelpCenterResponse(var isExpanded: Boolean, var title: String, var content: String)
