package com.obdavex.redpacket.mvp.contract

import com.obdavex.redpacket.base.BaseView

/**
 * The view SystemLinePresenter attaches to; only the BaseView members are used.
 */
interface SystemLineView : BaseView
