package com.obdavex.redpacket.mvp.model.bean.response

import java.io.Serializable

/**
 * 备注 : OSS上传
 */
data class OssUploadResponse(val url: String): Serializable
