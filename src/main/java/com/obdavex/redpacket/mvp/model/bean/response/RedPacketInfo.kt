package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 *描述: 红包详情Bean
 */
data class RedPacketInfo(
     val gamePlayId:Int,                // 游戏id
     val account:String,                // 用户名
     val nickname:String,               // 昵称
     val avatar:String,                 // 头像
     val updatedAt:String,              // 数据那最后一次操作的时间
     val createdAt:String,              // 创建时间
     val title:String,                  // 标题
     val robMoney:Float,                // 抢红包的金额
     val mines:String,                  // 红包内的雷号
     val redPacketCount:Int,
     val robCount:Int,                  // 抢了这个红包的人
     val isFinish:Int,                  // 是否结束
     val money:Float                    // 金钱
):Serializable
