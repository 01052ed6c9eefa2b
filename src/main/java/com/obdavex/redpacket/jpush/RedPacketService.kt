package com.obdavex.redpacket.jpush

import cn.jpush.android.service.JCommonService

/**
 * Package: com.obdavex.redpacket.jpush
 * FileName: RedPacketService
 */
class RedPacketService : JCommonService()
