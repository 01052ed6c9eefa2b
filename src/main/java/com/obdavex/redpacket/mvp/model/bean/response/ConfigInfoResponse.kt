/*
 * Groups configuration values; the line address list is a mutable ArrayList even though the
 * property is val.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class ConfigInfoResponse(val systemLine:ArrayList<String>,//线路地址
                        val customerService :String,//在线客服
                        val pushService:String)//推送
