package com.obdavex.redpacket.api.error

/**
 * Api异常
 */
class ApiException(message: String) : RuntimeException(message)
