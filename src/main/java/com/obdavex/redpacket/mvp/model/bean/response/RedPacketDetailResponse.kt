package com.obdavex.redpacket.mvp.model.bean.response

/**
 * 备注 : 抢红包详细界面- 抢包日志
 */
data class RedPacketDetailResponse(val robLogList: ArrayList<RobRedPacketLog>)
