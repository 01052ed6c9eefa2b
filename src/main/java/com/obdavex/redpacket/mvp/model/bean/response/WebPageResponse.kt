/*
 * Server web page data, storable via LitePal and Serializable; only token can be reassigned.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import java.io.Serializable

/**
 * WebPage-返回
 */
data class WebPageResponse(
    var token:String,
    val share:String,
    val helper:String
) : LitePalSupport(), Serializable{

    companion object{
        /**
         * Matches the token property's name; LitePal ignores it, and only the companion can
         * reassign it.
         */
        @Column(ignore = true)
        var defaultToken = "token"
            private set
    }


}
