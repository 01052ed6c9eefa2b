/*
 * One entry of RedPacketOutResponse's log list, holding a packet's amount, grab progress and
 * finish flag.
 */
package com.obdavex.redpacket.mvp.model.bean.response

data class RedPacketOutLog(
 val sn:String,
 val  title:String,
 val  money:Float,
 val  redPacketCount:Int,
 val  robCount:Int,
 val  isFinish:Int,
 val  grabAt:String,
 val createdAt:String
)
