/*
 * Carries the result of an update check as one immutable value that Java serialization can write
 * and read back.
 */
package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

data class CheckUpdateResponse(val isTipsUpdate:Int, //是否提示更新
                               val isForceUpdate:Int, //是否强制更新
                               val updateLog:String, //更新内容
                               val downLink:String, //下载链接
                               val maxVersion:String) : Serializable
